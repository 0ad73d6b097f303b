/*
 * Reads one stored integer, the use time, from a private preference file, and falls back to zero
 * when the key is missing.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUseTime {
//使用获取参数方法
    private static int getPrefInt(Context context, String prefFileName, String key, final int defaultValue) {
        final SharedPreferences settings = getPrefs(context, prefFileName);
        if (null != settings) {
            return settings.getInt(key, defaultValue);
        }else{
            return defaultValue;
        }
    }

    private static SharedPreferences getPrefs(Context context, String prefFileName) {
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    }

    /**
     * Reads key USE_TIME from the file APP_USE_TIME; a value that was never written yields 0.
     */
    public static int getUseTime(Context context){
        return getPrefInt(context, "APP_USE_TIME", "USE_TIME", 0);
    }
}
