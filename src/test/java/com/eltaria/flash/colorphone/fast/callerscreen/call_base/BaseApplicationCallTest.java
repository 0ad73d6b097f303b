/*
 * Checks the main-process start of the application under Robolectric. Starting through
 * MainProcess.startApp should mark the process as main and copy every file in the assets' theme
 * folder into ThemePaths.themeDir with its extension dropped. It should also apply the first video
 * theme, set the default button name, register a call-state receiver and log an in-app event.
 * Because an earlier test in the same run may already have built an application, the test first
 * removes the copied files and the applied path so the start behaves like a fresh install.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.eltaria.flash.colorphone.fast.callerscreen.MainProcess;
import com.eltaria.flash.colorphone.fast.callerscreen.call_receiver.PhoneStateReceiverCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import app.common.PrefUtils;
import app.common.ThemePaths;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationCallTest {

    /**
     * Lazy loading keeps Robolectric from building the application before the test body, so
     * MainProcess.startApp is what creates it.
     */
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @Test
    public void mainProcessStartCopiesBundledThemesAndAppliesTheFirst() throws Exception {
        if (BaseApplicationCall.getAppContext() != null) {
            // An earlier test's app already fixed ThemePaths and PrefUtils: start from a fresh install.
            for (String name : new String[] {"video_001", "video_002", "bg_001", "bg_002", "bg_001_item", "bg_002_item"}) {
                new File(ThemePaths.themeDir, name).delete();
            }
            // Clearing the stored applied path lets startup pick the first bundled theme again,
            // which the later check on video_001 relies on.
            PrefUtils.putString("applyingUriPath", null);
        }
        Application app = MainProcess.startApp();

        assertTrue(BaseApplicationCall.isMainProcess);
        for (String name : app.getAssets().list("theme")) {
            // Only the text after the last dot is removed, so a name with two dots keeps its first
            // one; the expected file sits directly in themeDir under that stripped name.
            File copied = new File(ThemePaths.themeDir, name.substring(0, name.lastIndexOf('.')));
            try (InputStream asset = app.getAssets().open("theme/" + name)) {
                assertArrayEquals(name, asset.readAllBytes(), Files.readAllBytes(copied.toPath()));
            }
        }
        // Exactly six bundled assets, the same six names deleted at the top of the test.
        assertEquals(6, app.getAssets().list("theme").length);
        assertEquals(ThemePaths.themeDir + "/video_001", BaseApplicationCall.getApplyingUriPath());
        assertEquals("Default", BaseApplicationCall.getButtonName());
        assertEquals("the manifest's call-state receiver and the one registered at start", 2,
                shadowOf(app).getRegisteredReceivers().stream()
                        .filter(r -> r.getBroadcastReceiver() instanceof PhoneStateReceiverCall).count());
        // ShadowLog captures the app's log output, and the event is matched only by the start of
        // its message, so extra parameters after the name don't matter.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("Inapp_all")));
    }
}
