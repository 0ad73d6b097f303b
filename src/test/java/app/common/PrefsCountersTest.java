/*
 * Checks NewUserTracker's first-launch record and user suffix, and ThemePathUtils' mapping of a
 * URL to a file under the theme folder.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsCountersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newUserIsRecordedOnceAndOldAfterADay() {
        NewUserTracker.recordFirstLaunch(context);
        assertTrue(NewUserTracker.isNewUser);
        assertEquals("_New", NewUserTracker.getUserSuffix(context));
        // The second launch sees the stored record, so the static flag turns false.
        NewUserTracker.recordFirstLaunch(context);
        assertFalse(NewUserTracker.isNewUser);
        // Moves the stored first launch back 25 hours (90,000,000 ms), past one day, so the suffix
        // becomes _Old.
        context.getSharedPreferences("NewUser", Context.MODE_PRIVATE).edit()
                .putLong("isNewUser", System.currentTimeMillis() - 25L * 60 * 60 * 1000).apply();
        assertEquals("_Old", NewUserTracker.getUserSuffix(context));
    }

    @Test
    public void themePathDropsFolderAndExtension() {
        // Only the last path segment counts, without its extension: a URL ending in love.mp4 gives
        // love.
        assertEquals(ThemePaths.themeDir + "/love", ThemePathUtils.getThemePath("http://host/a/b/love.mp4"));
        assertEquals(ThemePaths.themeDir + "/video_001", ThemePathUtils.getThemePath(ThemePaths.video1Path));
        assertNull(ThemePathUtils.getThemePath(""));
    }
}
