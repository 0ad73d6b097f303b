/*
 * Maps a file path to a name under ThemePaths.themeDir by keeping only the last segment without
 * its extension, e.g. "a/b/love.mp4" gives themeDir + "/love". Null or empty input gives null.
 */
package app.common;

import android.text.TextUtils;

public class ThemePathUtils {
    public static String getThemePath(String thmPathFileName)
    {
        if(TextUtils.isEmpty(thmPathFileName)){
            return null;
        }
        int fileNameIndex = thmPathFileName.lastIndexOf("/");
        int fielNameSuffixIndex =  thmPathFileName.lastIndexOf(".");
        if (fielNameSuffixIndex <= fileNameIndex) fielNameSuffixIndex = thmPathFileName.length();
        String fileNameSub = thmPathFileName.substring(fileNameIndex+1,fielNameSuffixIndex);

        return ThemePaths.themeDir+"/"+fileNameSub;

    }
}
