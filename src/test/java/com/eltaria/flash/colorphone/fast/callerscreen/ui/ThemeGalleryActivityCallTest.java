/*
 * Robolectric tests drive ThemeGalleryActivityCall through its launch intent and its views: the
 * apply label and button, the carousel's dot indicator, the permission and notification-access
 * gates, the voice overlay, and the static helpers for sublists and applied or downloaded state.
 * Each test builds themes with theme(), which creates or removes the local video file so that a
 * theme is downloaded or not, then starts the gallery with open(). The main looper is then idled
 * by hand, because ads, scrolling, permission answers and results all arrive as posted work.
 * clean() runs before every test and withdraws what allowCalls() grants.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main.ThemePreviewActivityCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.AdCache;
import app.common.ThemePathUtils;
import app.config.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class ThemeGalleryActivityCallTest {
    /**
     * The permissions allowCalls grants and clean denies; answer reports one result for each of
     * them, in this order.
     */
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clean() {
        // Writing null removes any listener entry in this secure setting, so every test starts
        // without notification access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", null);
        // Each test starts with every call permission denied; only allowCalls turns them back on.
        shadowOf(app).denyPermissions(CALL_PERMISSIONS);
    }

    /**
     * Builds a theme whose local copy exists exactly when downloaded is true: the path comes from
     * ThemePathUtils for the video URL, the folders are made, any old file is removed and, if
     * asked, an empty one is created; voice goes straight to setIs_voice, and the tests pass 1 for
     * a voice theme.
     */
    static ThemesBeanCall theme(String name, boolean downloaded, int voice) throws Exception {
        ThemesBeanCall theme = new ThemesBeanCall();
        theme.setItem_name(name);
        theme.setIs_voice(voice);
        // The item name goes into the URL, so each theme, and so each test, gets its own local
        // file.
        theme.setVideo_url("http://127.0.0.1:9/files/" + name + ".mp4");
        File file = new File(ThemePathUtils.getThemePath(theme.getVideo_url()));
        file.getParentFile().mkdirs();
        // Deleting first stops a file left by an earlier test or run from making a not-downloaded
        // theme look downloaded.
        file.delete();
        // createNewFile gives false when the file already exists; after the delete above it must
        // give true.
        if (downloaded) assertTrue(file.createNewFile());
        return theme;
    }

    /**
     * Starts the gallery as a caller does: the themes and the index of the one to show first go in
     * a Bundle under intent_bundle, setup() takes the activity through create, start, resume and
     * visible, and one second of main-looper time lets posted layout and scroll work run before a
     * test reads the views.
     */
    private ThemeGalleryActivityCall open(int index, ThemesBeanCall... themes) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("theme_beans_extra", new ArrayList<>(Arrays.asList(themes)));
        bundle.putInt("main_theme_show_index", index);
        Intent intent = new Intent(app, ThemeGalleryActivityCall.class).putExtra("intent_bundle", bundle);
        ThemeGalleryActivityCall gallery = Robolectric.buildActivity(ThemeGalleryActivityCall.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return gallery;
    }

    /**
     * Reads a private float field by reflection; getDeclaredField only finds fields declared on
     * the object's own class, not on its superclasses, and throws if the name is absent.
     */
    private static float field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(o);
    }

    /**
     * The apply_status label, which these tests expect to read "Download" for a theme without a
     * local file and "Apply" for one with it.
     */
    private static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.apply_status)).getText().toString();
    }

    /**
     * Grants every call permission; with notificationAccess true it also adds an entry naming this
     * app's package to the listener setting, which the tests treat as granted notification access.
     */
    private void allowCalls(boolean notificationAccess) {
        shadowOf(app).grantPermissions(CALL_PERMISSIONS);
        if (notificationAccess) {
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    app.getPackageName() + "/x.Listener");
        }
    }

    @Test
    public void carouselFollowsScrollAndDownloadOpensPreview() throws Exception {
        // galB is the theme shown first (index 1) and has no local file, so the label reads
        // Download.
        ThemesBeanCall wanted = theme("galB", false, 0);
        ThemeGalleryActivityCall gallery = open(1, theme("galA", false, 0), wanted, theme("galC", true, 0));
        RecyclerView list = gallery.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Download", status(gallery));

        // With the download ad switched on, the preview opens once the interstitial closes.
        AdConfig.getInstance().saveAdConfig(app, "download_ad_show_control_2024", "100");
        AdCache.getInstance().loadNext(app);
        shadowOf(Looper.getMainLooper()).idle();
        gallery.findViewById(R.id.btn_apply).performClick();
        assertEquals(null, shadowOf(gallery).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity, unlike the peek above, consumes the recorded intent; the same
        // intent is passed to receiveResult below.
        Intent preview = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ThemePreviewActivityCall.class.getName(), preview.getComponent().getClassName());
        // shouldDownload is true because galB has no local file, and the theme travels in the
        // bundle under "bunder".
        assertTrue(preview.getBooleanExtra("shouldDownload", false));
        ThemesBeanCall sent = preview.getBundleExtra("bunder").getParcelable("theme");
        assertEquals("galB", sent.getItem_name());

        // Scrolling to galC, the one downloaded theme, must turn the label to Apply; three seconds
        // let the smooth scroll settle.
        list.smoothScrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("Apply", status(gallery));
        // The selected dot (6dp) has moved into the third slot: 6dp + 2 * (2 * 4dp + 8dp).
        View dots = gallery.findViewById(R.id.dot_indicator);
        // The indicator's fields hold pixels, so the expected dp figures are multiplied by the
        // display density.
        float dp = gallery.getResources().getDisplayMetrics().density;
        assertEquals(38 * dp, field(dots, "secondCx"), 0.01f);
        // Once scrolling has stopped the selected dot keeps its full 6dp radius.
        assertEquals(6 * dp, field(dots, "secondRadius"), 0.01f);

        // A theme applied in the preview is handed back to the caller.
        shadowOf(gallery).receiveResult(preview, Activity.RESULT_OK,
                new Intent().putExtra("theme_result_string", (android.os.Parcelable) wanted));
        // receiveResult hands the gallery RESULT_OK with the applied theme, and the gallery
        // finishes at once.
        assertTrue(gallery.isFinishing());
        // The gallery passes on the same theme under the same key it got back from the preview.
        ThemesBeanCall back = shadowOf(gallery).getResultIntent().getParcelableExtra("theme_result_string");
        assertEquals("galB", back.getItem_name());
    }

    @Test
    public void applyWithPermissionsSavesAndReturnsTheme() throws Exception {
        // Both gates are open, so a single click applies with no permission prompt or access
        // dialog.
        allowCalls(true);
        ThemesBeanCall theme = theme("galApply", true, 0);
        ThemeGalleryActivityCall gallery = open(0, theme);
        assertEquals("Apply", status(gallery));

        gallery.findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // Applying records the theme's local file path, not its URL, as the app-wide applying
        // path.
        assertEquals(ThemePathUtils.getThemePath(theme.getVideo_url()), BaseApplicationCall.getApplyingUriPath());
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        ThemesBeanCall back = shadowOf(gallery).getResultIntent().getParcelableExtra("theme_result_string");
        assertEquals("galApply", back.getItem_name());
    }

    /** Delivers the answer to the last permission request the way Android does. */
    private static void answer(Activity activity, int result) {
        // Every permission gets the same result: 0 is PackageManager.PERMISSION_GRANTED and -1
        // PERMISSION_DENIED.
        int[] results = new int[CALL_PERMISSIONS.length];
        Arrays.fill(results, result);
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", CALL_PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The request code must be the one the activity used, so it is read back from
        // Robolectric's record of the last request; the activity's permission callback then sees
        // these names and results.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_OK, data);
        // One second of looper time lets whatever the callback posts run before the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void permissionsAreAskedAndOnlyAGrantContinues() throws Exception {
        ThemesBeanCall theme = theme("galAsk", true, 0);
        ThemeGalleryActivityCall gallery = open(0, theme);
        View apply = gallery.findViewById(R.id.btn_apply);

        apply.performClick();
        // A denial leaves the gallery open and nothing applied.
        answer(gallery, -1);
        assertFalse(gallery.isFinishing());

        apply.performClick();
        // allowCalls runs before the answer, so the permissions and notification access already
        // read as granted when the activity carries on after the grant.
        allowCalls(true);
        answer(gallery, 0);
        assertTrue(gallery.isFinishing());
        assertEquals(ThemePathUtils.getThemePath(theme.getVideo_url()), BaseApplicationCall.getApplyingUriPath());
    }

    @Test
    public void voiceThemeAsksForAccessThenShowsOverlay() throws Exception {
        // Call permissions are granted but notification access is not, so the voice theme must
        // stop at the access dialog.
        allowCalls(false);
        ThemeGalleryActivityCall gallery = open(0, theme("galVoice", true, 1));

        gallery.findViewById(R.id.btn_apply).performClick();
        // Without access the overlay stays hidden and a dialog is shown instead.
        assertEquals(View.GONE, gallery.findViewById(R.id.voice_overlay).getVisibility());
        // The clickable view is the first child of the dialog's content frame; clicking it opens
        // the notification-listener settings.
        View dialogView = ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        dialogView.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Sending the user to settings leaves the gallery open, ready for a second try.
        assertFalse(gallery.isFinishing());

        allowCalls(true);
        gallery.findViewById(R.id.btn_apply).performClick();
        // With access the same click shows the voice overlay instead of the dialog.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.voice_overlay).getVisibility());
        gallery.findViewById(R.id.voice_overlay_btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Confirming the overlay applies the theme with its video sound on, then closes the
        // gallery.
        assertTrue(BaseApplicationCall.isUseVideoVoice());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void centeredSublistKeepsWindowInsideList() throws Exception {
        List<ThemesBeanCall> list = new ArrayList<>();
        // Ten themes whose index equals their list position, so the returned window can be read
        // back as indexes.
        for (int i = 0; i < 10; i++) {
            ThemesBeanCall t = new ThemesBeanCall();
            t.setIndex(i);
            list.add(t);
        }
        // Centre 0 with size 7 would start at -3, so the window is moved to start at 0: 0 to 6.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), indexes(ThemeGalleryActivityCall.getCenteredSublist(list, 0, 7)));
        // Centre 5 with size 7 starts at 5 - (7 - 1) / 2 = 2 and ends at 8.
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8), indexes(ThemeGalleryActivityCall.getCenteredSublist(list, 5, 7)));
        // Centre 9 would run to 12, past the last index, so the window is moved back to end at 9:
        // 3 to 9.
        assertEquals(Arrays.asList(3, 4, 5, 6, 7, 8, 9), indexes(ThemeGalleryActivityCall.getCenteredSublist(list, 9, 7)));
        // With an even size the extra item falls after the centre: 5 - (4 - 1) / 2 = 4, so 4 to 7.
        assertEquals(Arrays.asList(4, 5, 6, 7), indexes(ThemeGalleryActivityCall.getCenteredSublist(list, 5, 4)));
        // A list of 3 is shorter than the window of 7, so the whole list comes back.
        assertEquals(3, ThemeGalleryActivityCall.getCenteredSublist(list.subList(0, 3), 2, 7).size());
        try {
            // A centre past the last index throws instead of being moved inside the list.
            ThemeGalleryActivityCall.getCenteredSublist(list, 10, 7);
            throw new AssertionError("center outside the list");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    /**
     * Maps themes to their index fields so whole windows can be compared in one assertEquals.
     */
    private static List<Integer> indexes(List<ThemesBeanCall> themes) {
        List<Integer> out = new ArrayList<>();
        for (ThemesBeanCall t : themes) out.add(t.getIndex());
        return out;
    }

    @Test
    public void downloadedAndAppliedFollowTheLocalFileAndAppliedPath() throws Exception {
        ThemesBeanCall here = theme("galHere", true, 0);
        ThemesBeanCall missing = theme("galMissing", false, 0);
        // A theme with no video URL at all must read as not downloaded.
        ThemesBeanCall noUrl = new ThemesBeanCall();
        // isDownloaded is an instance method, so a running gallery is needed to call it.
        ThemeGalleryActivityCall gallery = open(0, here, missing);

        assertTrue(gallery.isDownloaded(here));
        assertFalse(gallery.isDownloaded(missing));
        assertFalse(gallery.isDownloaded(noUrl));

        // The applying path is set to the video URL here, and that is enough for isThemeApplied to
        // match the theme.
        BaseApplicationCall.setApplyingUriPath(here.getVideo_url());
        assertTrue(ThemeGalleryActivityCall.isThemeApplied(here));
        BaseApplicationCall.setApplyingUriPath(missing.getVideo_url());
        // missing's own URL is the applying path, yet it is not applied; unlike here, it has no
        // local file.
        assertFalse(ThemeGalleryActivityCall.isThemeApplied(missing));
        // Only one path is applying at a time, so here is no longer applied once the path changes.
        assertFalse(ThemeGalleryActivityCall.isThemeApplied(here));
    }
}
