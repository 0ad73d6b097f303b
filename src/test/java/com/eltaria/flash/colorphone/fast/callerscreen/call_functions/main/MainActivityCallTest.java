/*
 * Robolectric tests for the main screen that drive the same theme source the app uses. loadThemes
 * fills the ThemesListHelper singleton from a MaterialServer before start() builds
 * MainActivityCall, so the grid and the gallery launch read that already loaded list. The tests
 * then check the tap-to-gallery hand-off and the scroll back to the theme returned from the
 * gallery. They also cover the storage-permission path to the gallery, the rate dialog gated by
 * counters in RatePrefs, and the two guide dialogs shown on back press.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;
import com.eltaria.flash.colorphone.fast.callerscreen.ui.ThemeGalleryActivityCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.common.MaterialServer;
import app.common.ThemesListHelper;
import app.rate.RateDialogFragment2;
import app.rate.RatePrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityCallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() drives the activity through create, start and resume, and the idle then runs
     * anything those steps posted, such as adapter updates or fragment commits, before any
     * assertion looks at views.
     */
    private static MainActivityCall start() {
        MainActivityCall activity = Robolectric.buildActivity(MainActivityCall.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Loads the theme list as the app does, from the stand-in material server. */
    private List<ThemesBeanCall> loadThemes(MaterialServer server) throws Exception {
        // The app must be pointed at the server before load(), or the helper would fetch from its
        // usual address.
        MaterialServer.pointAppAt(server.url);
        // One count is enough because either callback ends the wait; if both fire, the extra
        // countDown on a zero latch does nothing.
        CountDownLatch finished = new CountDownLatch(1);
        ThemesListHelper.ThemesListener listener = new ThemesListHelper.ThemesListener() {
            @Override
            public void onLoaded(boolean hasNet) {
                finished.countDown();
            }

            @Override
            public void onFinished() {
                finished.countDown();
            }
        };
        ThemesListHelper helper = ThemesListHelper.getInstance(app);
        helper.addListener(listener);
        helper.load();
        // await returns false after 10 seconds if neither callback fired, so a stuck load fails
        // the test instead of hanging it.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // The helper is a process-wide instance, so the listener is removed to keep later loads
        // from touching this latch.
        helper.removeListener(listener);
        // The list comes from the same singleton the activity reads, which is why this must run
        // before start().
        return helper.getThemes();
    }

    @Test
    public void gridListsTheLoadedThemesATapOpensTheGalleryAndItsPickIsScrolledTo() throws Exception {
        try (MaterialServer server = new MaterialServer()) {
            List<ThemesBeanCall> loaded = loadThemes(server);
            MainActivityCall activity = start();
            RecyclerView grid = activity.findViewById(R.id.main_recycle);
            assertEquals(5, loaded.size());
            assertEquals(loaded.size(), grid.getAdapter().getItemCount());
            // Position 1 rather than 0 is tapped, so a wrong index handed to the gallery would be
            // caught.
            grid.findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent gallery = shadowOf(activity).getNextStartedActivity();
            assertEquals(ThemeGalleryActivityCall.class.getName(), gallery.getComponent().getClassName());
            Bundle bundle = gallery.getBundleExtra("intent_bundle");
            List<ThemesBeanCall> shown = bundle.getParcelableArrayList("theme_beans_extra");
            // The gallery receives the whole list plus an index, and the entry at that index must
            // be the tapped theme.
            assertEquals(loaded.get(1).getItem_name(), shown.get(bundle.getInt("main_theme_show_index")).getItem_name());

            // No holder at position 4 means that row is off screen now, so a holder there later
            // proves the activity scrolled.
            assertNull(grid.findViewHolderForAdapterPosition(4));
            ThemesBeanCall picked = new ThemesBeanCall();
            // Only the video url is set, so the activity has to find the returned theme in its
            // list by that field alone.
            picked.setVideo_url(loaded.get(4).getVideo_url());
            // The cast picks the Parcelable overload of putExtra, which the activity reads back
            // under "theme_result_string".
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("theme_result_string", (Parcelable) picked));
            // The scroll runs from posted work, so the looper is idled before the holder is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(grid.findViewHolderForAdapterPosition(4));
        }
    }

    @Test
    public void belowApi33TheGalleryWaitsForStorage() throws Exception {
        try (MaterialServer server = new MaterialServer()) {
            ThemesBeanCall theme = loadThemes(server).get(0);
            MainActivityCall activity = start();
            MainPermissionHelper.requestStoragePermissionThenApply(activity, theme);
            // Robolectric records a runtime permission request as a started activity with this
            // action.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            int granted = PackageManager.PERMISSION_GRANTED;
            // Request code 2 with one grant per asked permission is the answer that makes the
            // activity go on to the gallery.
            activity.onRequestPermissionsResult(2, asked, new int[]{granted, granted});
            assertEquals(ThemeGalleryActivityCall.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rateDialogOnEveryOtherEntryAfterFiveUses() {
        // Six uses and one prior entry put the counters past the thresholds, so this first start
        // shows the dialog.
        RatePrefs.setCanUse(app, true);
        for (int i = 0; i < 6; i++) RatePrefs.incrementUseCount(app);
        RatePrefs.incrementEnterCount(app);
        MainActivityCall activity = start();
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RateDialogFragment2.class.getName());
        assertNotNull(rate);
        // The second start counts as the next entry, and per the every-other-entry rule it shows
        // no dialog.
        assertNull(start().getSupportFragmentManager().findFragmentByTag(RateDialogFragment2.class.getName()));

        rate.getView().findViewById(R.id.rate_now).performClick();
        // The market intent is started from the application context, so it is read from the app's
        // shadow rather than the activity's.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        // Tapping rate clears canUse, which keeps the dialog from ever being offered again.
        assertFalse(RatePrefs.canUse(app));
        shadowOf(Looper.getMainLooper()).idle();
        // The dismiss is a fragment transaction, so the looper is idled before checking that the
        // fragment is gone.
        assertFalse(rate.isAdded());
    }

    @Test
    public void backShowsBothGuidesAndTheNotificationOneOpensItsSettingsThenTheOverlay() {
        MainActivityCall activity = start();
        activity.onBackPressed();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(2, dialogs.size());
        // Index 1 is the notification guide, the second of the two dialogs, and its first content
        // child is the tappable guide view.
        ViewGroup content = dialogs.get(1).findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The overlay guide is launched after a delay, so the clock is advanced 500 ms before
        // checking the next started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(PermissionGuideActivityCall.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        // The shown-dialog list still holds two, so the second back press opened no new guide.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
