/*
 * Static helpers that keep three values in the private SharedPreferences file named by NAME: a
 * flag read with default true, and two counters read with default 0. Every public method opens the
 * file again, and each increment is a read followed by a separate write.
 */
package app.rate;

import android.content.Context;
import android.content.SharedPreferences;

public class RatePrefs {

    private static final String NAME = "CALL_FLASH_RATE";

    private static final String CAN_USE = "CAN_USE";
    private static final String USE_TIME = "USE_TIME";
    private static final String ENTER_TIME = "ENTER_TIME";


    private static SharedPreferences getPrefs(Context context, String p_name){
        return context.getSharedPreferences(p_name,
                Context.MODE_PRIVATE);
    }

    private static int readInt(Context c,String p_name, String key, int defaultV) {
        SharedPreferences pf = getPrefs(c,p_name);
        if (pf != null) {
            return pf.getInt(key, defaultV);
        }
        return defaultV;
    }

    /**
     * A missing key reads as true, so canUse returns true until setCanUse(false) has been stored.
     */
    private static boolean readBoolean(Context c,String p_name, String key) {
        SharedPreferences pf = getPrefs(c,p_name);
        if (pf != null) {
            return pf.getBoolean(key, true);
        }
        return true;
    }

    /**
     * apply updates the in-memory values at once and writes to disk later, so a read right after
     * this already sees the new value.
     */
    private static void writeInt(Context c,String p_name, String key, int value) {
        SharedPreferences prefs = getPrefs(c,p_name);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    private static void writeBoolean(Context c,String p_name, String key, boolean value) {
        SharedPreferences prefs = getPrefs(c,p_name);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * On an empty file this stores 1. At Integer.MAX_VALUE the addition wraps to
     * Integer.MIN_VALUE.
     */
    public static void incrementUseCount(Context c) {
        int old = readInt(c,NAME, USE_TIME, 0);
        writeInt(c,NAME, USE_TIME, old + 1);
    }

    /**
     * Same read-then-write pattern as incrementUseCount, but on the ENTER_TIME key.
     */
    public static void incrementEnterCount(Context c) {
        int old = readInt(c,NAME, ENTER_TIME, 0);
        writeInt(c,NAME, ENTER_TIME, old + 1);
    }

    public static boolean canUse(Context c) {
        return readBoolean(c,NAME, CAN_USE);
    }

    public static void setCanUse(Context c,boolean can) {
        writeBoolean(c,NAME, CAN_USE, can);
    }

    public static int getUseCount(Context c) {
        return readInt(c,NAME, USE_TIME, 0);
    }

    public static int getEnterCount(Context c) {
        return readInt(c,NAME, ENTER_TIME, 0);
    }
}
