/*
 * Static helpers that read and write one string per key in a private SharedPreferences file named
 * by the caller; a missing key reads as null.
 */
package app.common;

import android.content.Context;

/**
 * String values kept in a named private preferences file.
 */
public class AppPrefs {

    public static String getString(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * apply writes to disk in the background, but a read straight after already sees the new
     * value.
     */
    public static void putString(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
