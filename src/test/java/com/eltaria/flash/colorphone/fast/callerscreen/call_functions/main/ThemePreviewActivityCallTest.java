/*
 * Robolectric tests for the theme preview screen. open() passes the theme inside a bundle under
 * "bunder" along with the shouldDownload flag. The button label tracks the download: "Loading..."
 * while it runs, "Apply" once the file is at ThemePathUtils' path, and "Download" after a failure.
 * target() deletes that file first so each test controls whether the theme already counts as
 * downloaded. The tests also check that the finished video loops with no sound, and that Apply
 * with every permission in place records the applied path and returns the theme as the result.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import app.common.MaterialServer;
import app.common.ThemePathUtils;

@RunWith(RobolectricTestRunner.class)
public class ThemePreviewActivityCallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The theme travels in a nested bundle, and the download flag decides whether the screen
     * fetches the url on open.
     */
    private ThemePreviewActivityCall open(String url, boolean download) {
        ThemesBeanCall theme = new ThemesBeanCall();
        theme.setItem_name("preview");
        theme.setVideo_url(url);
        Bundle bundle = new Bundle();
        bundle.putParcelable("theme", theme);
        Intent intent = new Intent(app, ThemePreviewActivityCall.class)
                .putExtra("bunder", bundle).putExtra("shouldDownload", download);
        return Robolectric.buildActivity(ThemePreviewActivityCall.class, intent).setup().get();
    }

    /**
     * Waits up to 500 × 10 ms = 5 s while the label reads "Loading...", idling the looper each
     * pass so updates posted by the download reach the views.
     */
    private static String waitWhileLoading(Activity preview) throws InterruptedException {
        Button button = preview.findViewById(R.id.mButton);
        for (int i = 0; i < 500 && "Loading...".equals(button.getText().toString()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return button.getText().toString();
    }

    /**
     * The local path is derived from the url, so deleting it ensures no file left by another test
     * makes the theme look downloaded.
     */
    private static File target(String url) {
        File file = new File(ThemePathUtils.getThemePath(url));
        file.delete();
        return file;
    }

    @Test
    public void downloadEndsInApplyAndLoopingVideo() throws Exception {
        try (MaterialServer server = new MaterialServer()) {
            String url = server.url + "/files/neon.mp4";
            File file = target(url);
            ThemePreviewActivityCall preview = open(url, true);

            assertEquals("Apply", waitWhileLoading(preview));
            assertEquals(100, ((ProgressBar) preview.findViewById(R.id.progress_bar)).getProgress());
            // The saved file must match byte for byte what the server serves for this path.
            assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/material-server/themes/neon.mp4")),
                    Files.readAllBytes(file.toPath())));
            VideoView video = preview.findViewById(R.id.mVideoView);
            assertEquals(View.VISIBLE, video.getVisibility());
            ShadowVideoView shadow = shadowOf(video);
            // The video view plays the local copy, not the url, and has been told to start.
            assertEquals(file.getPath(), shadow.getVideoURIString());
            assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

            MediaPlayer player = new MediaPlayer();
            // Firing the prepared callback with a fresh player shows what the screen sets up:
            // looping on and left volume 0.
            shadow.getOnPreparedListener().onPrepared(player);
            assertTrue(player.isLooping());
            assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        }
    }

    @Test
    public void failedConnectionBringsBackDownload() throws Exception {
        int closedPort;
        // The port is taken from a socket that is closed straight away, so connecting to it is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + closedPort + "/files/gone.mp4";
        File file = target(url);
        ThemePreviewActivityCall preview = open(url, true);

        // After the failure the label returns to Download, the video and progress bar are hidden,
        // and no partial file is kept.
        assertEquals("Download", waitWhileLoading(preview));
        assertEquals(View.GONE, preview.findViewById(R.id.mVideoView).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.progress_bar).getVisibility());
        assertFalse(file.exists());
    }

    @Test
    public void applyWithPermissionsSavesThemeAndCloses() throws Exception {
        // With shouldDownload false this url is only used to derive the file path and to come back
        // in the result.
        String url = "http://127.0.0.1:9/files/previewApply.mp4";
        File file = target(url);
        file.getParentFile().mkdirs();
        // An empty file at the path is enough for the screen to treat the theme as downloaded and
        // show Apply at once.
        assertTrue(file.createNewFile());
        // The phone and contacts permissions and this package's notification listener entry
        // together let Apply go straight to saving.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.ANSWER_PHONE_CALLS);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/x.Listener");
        ThemePreviewActivityCall preview = open(url, false);
        assertEquals("Apply", ((Button) preview.findViewById(R.id.mButton)).getText().toString());

        preview.findViewById(R.id.mButton).performClick();
        // A full second is advanced so delayed work after the click runs before the result is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // The applied path is kept on BaseApplicationCall, so it is the local file rather than the
        // url.
        assertEquals(file.getPath(), BaseApplicationCall.getApplyingUriPath());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        ThemesBeanCall back = shadowOf(preview).getResultIntent().getParcelableExtra("theme_result_string");
        assertEquals(url, back.getVideo_url());
        assertTrue(preview.isFinishing());
    }
}
