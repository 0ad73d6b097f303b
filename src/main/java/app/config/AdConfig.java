/*
 * Reads and writes ad and update settings that are kept as strings through AppPrefs, under the
 * sp_ad_config and sp_update groups. Stored text is parsed to an int, with a fallback when it is
 * missing or not a number, and shouldShowAd turns that number into a show-or-skip decision. Values
 * saved by saveAdConfig, saveAdId and saveUpdateValue are what the getters read back later.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import java.util.Random;

import app.common.AppPrefs;
import com.eltaria.flash.colorphone.fast.callerscreen.R;

public class AdConfig {

    static AdConfig instance;

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    // 配置值对100取余作为展示概率(百分比),为0不展示,整百则必定展示
    public boolean shouldShowAd(Context context, String key, int defaultValue) {
        int adValue = getAdConfigIntOrDefault(context, key, defaultValue);
        if (adValue == 0) {
            return false;
        }
        int remainderByHund = adValue % 100;
        if (remainderByHund == 0) {
            return true;
        }
        // Example: a stored 130 leaves 30, and nextInt(100) gives 0..99, so 0..29 pass for a 30%
        // chance. A negative remainder such as -30 never passes.
        return new Random().nextInt(100) < remainderByHund;
    }

    // 获取广告配置项,没有则返回0
    public int getAdConfigInt(Context context, String key) {
        String value = AppPrefs.getString(context, "sp_ad_config", key);
        if (value != null && value.length() > 0) {
            try {
                // Missing, empty or non-numeric text such as "abc" or "1.5" falls back to 0.
                return Integer.valueOf(value).intValue();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Parses the same way as getAdConfigInt, but the caller picks the fallback.
     */
    public int getAdConfigIntOrDefault(Context context, String key, int defaultValue) {
        String value = AppPrefs.getString(context, "sp_ad_config", key);
        if (value != null && value.length() > 0) {
            try {
                return Integer.valueOf(value).intValue();
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public String getUpdateInfo(Context context) {
        String updateInfo = AppPrefs.getString(context, "sp_update", "key_update_info");
        if (!TextUtils.isEmpty(updateInfo)) {
            return updateInfo;
        }
        // Missing or empty update text falls back to a bundled string resource.
        return context.getResources().getString(R.string.call_content_text);
    }

    public int getNewVersionWarm(Context context) {
        String newVersionWarm = AppPrefs.getString(context, "sp_update", "new_version_warm");
        if (!TextUtils.isEmpty(newVersionWarm)) {
            try {
                return Integer.valueOf(newVersionWarm).intValue();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public void saveUpdateValue(Context context, String key, String value) {
        // An empty key or value is dropped, so an empty string never overwrites a stored value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            AppPrefs.putString(context, "sp_update", key, value);
        }
    }

    public boolean isAdEnabled(Context context, String adName) {
        // Because the default is 0, a key that was never saved or does not parse is never shown.
        return shouldShowAd(context, adName, 0);
    }

    public void saveAdConfig(Context context, String key, String value) {
        if (context != null && key != null && value != null) {
            AppPrefs.putString(context, "sp_ad_config", key, value);
        }
    }

    /**
     * Writes to the same sp_ad_config group as saveAdConfig, with the same null checks.
     */
    public void saveAdId(Context context, String key, String value) {
        if (context != null && key != null && value != null) {
            AppPrefs.putString(context, "sp_ad_config", key, value);
        }
    }
}
