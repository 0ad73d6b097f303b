/*
 * Checks ThemeDownloader against the local material server. A served file arrives byte for byte
 * through a temporary file with progress ending at 100, an absent file reports only failure and
 * writes nothing, and a bundled video is copied. Listener calls are recorded as strings in events
 * for the asserts.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloaderTest {
    private final List<String> events = new ArrayList<>();

    private final ThemeDownloader.DownloadListener listener = new ThemeDownloader.DownloadListener() {
        public void onFailed() { events.add("failed"); }
        public void onCompleted(String path) { events.add("completed " + path); }
        public void onProgress(int percent) { events.add("progress " + percent); }
    };

    /**
     * Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time so callbacks
     * posted to it run, until events holds completed or failed.
     */
    private void waitForEnd() throws InterruptedException {
        for (int i = 0; i < 500 && !String.valueOf(events).matches(".*(completed|failed).*"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadWritesThroughTempAndReportsToItsUrl() throws Exception {
        try (MaterialServer server = new MaterialServer()) {
            String url = server.url + "/files/aurora.mp4";
            File file = new File(ThemePathUtils.getThemePath(url));
            // Removes any copy left by an earlier run so the byte check sees this download.
            file.delete();

            ThemeDownloader.getInstance().requestTheme(url, listener);
            waitForEnd();

            // Progress reaches 100 just before completion is reported with the final path.
            assertEquals("progress 100", events.get(events.size() - 2));
            assertEquals("completed " + file.getPath(), events.get(events.size() - 1));
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/material-server/themes/aurora.mp4")),
                    Files.readAllBytes(file.toPath()));
            // The .temp file next to the target is gone once the download completes.
            assertFalse(new File(file.getPath() + ".temp").exists());
        }
    }

    @Test
    public void missingFileOnTheServerFailsAndWritesNothing() throws Exception {
        try (MaterialServer server = new MaterialServer()) {
            String url = server.url + "/files/gone.mp4";
            ThemeDownloader.getInstance().requestTheme(url, listener);
            waitForEnd();
            // Failure is the only event, with no progress before it.
            assertEquals("[failed]", events.toString());
            assertFalse(new File(ThemePathUtils.getThemePath(url)).exists());
        }
    }

    @Test
    public void themePathOfANameWithoutExtensionKeepsTheName() {
        // The dot in the v1.2 folder is ignored; only the last segment loses an extension, and
        // aurora has none.
        assertEquals(ThemePaths.themeDir + "/aurora", ThemePathUtils.getThemePath("http://127.0.0.1/v1.2/aurora"));
    }

    @Test
    public void bundledVideoIsCopiedAndReportedToItsUrl() throws Exception {
        ThemeDownloader.getInstance().requestTheme(ThemePaths.video2Path, listener);
        waitForEnd();
        assertEquals("completed " + ThemePathUtils.getThemePath(ThemePaths.video2Path), events.get(events.size() - 1));
    }
}
