/*
 * Thin static wrappers over one private SharedPreferences file named "config". Each call opens
 * that file through the application context. Getters pass the caller's default straight to
 * SharedPreferences, and the short getBoolean, getLong and getString forms fix the defaults at
 * false, -1 and null. Every put writes one key with commit(), so it blocks until the write
 * finishes and returns whether it succeeded.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;

public class PrefUtils {

    /**
     * Read once when the class is first loaded, so the application context must already be set up
     * before any method here is called.
     */
    private static Context context = BaseApplicationCall.getAppContext();

    public static boolean getBooleanWithDefault(String key, boolean defVal) {
        SharedPreferences perferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return perferences.getBoolean(key, defVal);
    }

    public static int getIntWithDefault(String key, int def) {
        SharedPreferences perferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return perferences.getInt(key, def);
    }

    public static long getLongWithDefault(String key, long defval) {
        SharedPreferences perference = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return perference.getLong(key, defval);
    }

    public static String getStringWithDefault(String key, String defval) {
        SharedPreferences perference = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return perference.getString(key, defval);
    }

    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        // commit() is synchronous: a caller on the main thread waits for the disk write, and the
        // returned flag is false if the write fails.
        return editor.commit();
    }

    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putString(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        return editor.commit();
    }




    public static boolean getBoolean(String key) {
        return getBooleanWithDefault(key, false);
    }

    public static long getLong(String key) {
        // -1 stands for a missing key, so a stored -1 can't be told apart from no value.
        return getLongWithDefault(key, -1);
    }

    public static String getString(String key) {
        return getStringWithDefault(key, null);
    }

}
