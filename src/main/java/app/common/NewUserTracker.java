/*
 * Records the first launch time in a private preference file and treats the user as new during the
 * 24 hours after it.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class NewUserTracker {

    /**
     * Set only by recordFirstLaunch, and true only on the run that stored the timestamp.
     */
    public static boolean isNewUser = false;

    public static void recordFirstLaunch(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NewUser", Context.MODE_PRIVATE);
        // The stored first-launch time doubles as the marker, and -1 means no launch has been
        // recorded yet.
        if (sharedPreferences.getLong("isNewUser", -1) == -1) {
            long currentTimeMillis = System.currentTimeMillis();
            sharedPreferences.edit().putLong("isNewUser", currentTimeMillis).apply();
            isNewUser = true;
        } else {
            isNewUser = false;
        }
    }


    public static boolean isWithinFirstDay(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NewUser", Context.MODE_PRIVATE);
        long firstLaunchTimestamp = sharedPreferences.getLong("isNewUser", -1);
        if (firstLaunchTimestamp == -1) {
            return true;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // 24*60*60*1000 is 86,400,000 ms. With no stored time, the earlier return already counts
        // the user as new.
        return currentTimeMillis <= firstLaunchTimestamp + 24 * 60 * 60 * 1000;
    }


    public static String getUserSuffix(Context context) {
        if (isWithinFirstDay(context)) {
            return "_New";
        } else {
            return "_Old";
        }
    }

}
