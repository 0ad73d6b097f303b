/*
 * Builds the file and resource locations used for theme videos, backgrounds and button images.
 * Every directory field is computed once when the class loads, from the application context held
 * by BaseApplicationCall, so that context must exist before the first access.
 */
package app.common;

import android.text.TextUtils;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;

public class ThemePaths {
    public static final String baseDir = BaseApplicationCall.getAppContext().getFilesDir().getAbsolutePath();
    public static final String themeDir = baseDir + "/theme";
    public static final String video1Path = themeDir + "/video_001.mp4";
    public static final String video2Path = themeDir + "/video_002.mp4";
    public static final String bg1Path = themeDir + "/bg_001";
    public static final String bg2Path = themeDir + "/bg_002";
    public static final String bg1ItemPath = themeDir + "/bg_001_item";
    public static final String bg2ItemPath = themeDir + "/bg_002_item";
    public static final String defaultResourceUri = "android.resource://" + BaseApplicationCall.getAppContext().getPackageName() + "/" + R.raw.call_video;
    public static final String buttonDir = baseDir + "/button";

    /**
     * A named theme maps to a file in the button directory; for example, theme Ocean gives
     * buttonDir/Ocean.left. An empty key or "Default" maps to the bundled left button resource
     * URI.
     */
    public static String leftButtonPath(String themeKey) {
        if(!TextUtils.isEmpty(themeKey) && !"Default".equals(themeKey)) {
            return  buttonDir + "/" + themeKey + ".left";

        }else {
            return "android.resource://" + BaseApplicationCall.getAppContext().getPackageName() + "/" + R.drawable.anim_btn_left;
        }

    }
    /**
     * Follows the same rule as leftButtonPath, with the .right suffix and the bundled right
     * button.
     */
    public static String rightButtonPath(String themeKey) {
        if(!TextUtils.isEmpty(themeKey) && !"Default".equals(themeKey)) {
            return  buttonDir + "/" + themeKey + ".right";

        }else {
            return "android.resource://" + BaseApplicationCall.getAppContext().getPackageName() + "/" + R.drawable.anim_btn_right;
        }

    }
}
