/*
 * Walks Main2ActivityCall's back-press sequence. First comes a dialog offering
 * notification-listener access when it is missing, then a request for four phone and contact
 * permissions, then the rate dialog, and finally HomeBackActivity for a result whose code decides
 * whether the main screen closes. setUp resets the static rateDialogState, counts one entry and
 * saves the applied theme path, which restorePath puts back after each test. startMain can grant
 * notification access through secure settings to skip the first step, and then applies a theme
 * path.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;


import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.rate.RateDialogFragment;
import app.rate.RatePrefs;

@RunWith(RobolectricTestRunner.class)
public class Main2BackPressTest {
    /**
     * The order matters: assertArrayEquals compares the requested permissions in this exact order.
     */
    private static final String[] PERMS = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    private final Application app = RuntimeEnvironment.getApplication();
    private String appliedPath;

    @Before
    public void setUp() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // rateDialogState is static and outlives activities and tests, so it is reset to 0 to
        // start each test at the beginning of the sequence.
        ReflectionHelpers.setStaticField(Main2ActivityCall.class, "rateDialogState", 0);
        appliedPath = BaseApplicationCall.getApplyingUriPath();
        RatePrefs.incrementEnterCount(app); // first counted entry: the rate threshold
    }

    @After
    public void restorePath() {
        // Reflection writes the field directly, putting back the path that startMain replaced.
        ReflectionHelpers.setStaticField(BaseApplicationCall.class, "applyingUriPath", appliedPath);
    }

    private Main2ActivityCall startMain(boolean notificationAccess) {
        if (notificationAccess) {
            // With this package's entry in enabled_notification_listeners, the first back press
            // skips the notification dialog, which openRateDialog relies on.
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    app.getPackageName() + "/x.Listener");
        }
        Main2ActivityCall a = Robolectric.buildActivity(Main2ActivityCall.class).setup().get();
        // a theme applied since the main screen opened is one of the rate dialog's conditions
        BaseApplicationCall.setApplyingUriPath("themes/rate_test.mp4");
        return a;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Granting all four permissions first lets one back press go straight to the rate dialog, and
     * idle(0) runs the posted fragment transaction. The result is null when the dialog was not
     * shown.
     */
    private RateDialogFragment openRateDialog(Main2ActivityCall a) {
        shadowOf(app).grantPermissions(PERMS);
        a.onBackPressed();
        idle(0);
        return (RateDialogFragment) a.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.class.getName());
    }

    @Test
    public void backPressWalksNotificationDialogPermissionsRateAndHomeBack() {
        Main2ActivityCall a = startMain(false);
        ShadowActivity shadow = shadowOf(a);
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadow.getNextStartedActivity().getAction());
        idle(500);
        assertEquals(PermissionGuideActivityCall.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        a.onBackPressed();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(PERMS, request.requestedPermissions);
        // Every result is 0, PERMISSION_GRANTED. The 3000 ms idle lets the rate dialog that
        // follows the grant appear.
        a.onRequestPermissionsResult(request.requestCode, PERMS, new int[]{0, 0, 0, 0});
        idle(3000);
        RateDialogFragment rate = (RateDialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag(RateDialogFragment.class.getName());
        View root = rate.requireView();
        // Five stars reveal the rate button. Tapping it turns RatePrefs.canUse off and opens the
        // store page.
        root.findViewById(R.id.star5).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rate).getVisibility());
        root.findViewById(R.id.rate).performClick();
        assertFalse(RatePrefs.canUse(app));
        assertEquals("market://details?id=" + app.getPackageName(), shadow.getNextStartedActivity().getDataString());

        // the rate dialog has been shown: the next back press goes to the home-back screen
        a.onBackPressed();
        ShadowActivity.IntentForResult homeBack = shadow.getNextStartedActivityForResult();
        assertEquals(HomeBackActivity.class.getName(), homeBack.intent.getComponent().getClassName());
        // The home-back screen is started for a result with request code 0x88, which main later
        // receives back.
        assertEquals(0x88, homeBack.requestCode);
    }

    @Test
    public void introLocksTheStarsThenFewerThanFiveStarsOfferSuggestByMail() {
        Main2ActivityCall a = startMain(true);
        // With the Choreographer paused, animation frames advance only with the looper clock, so
        // idle calls control the intro's timing.
        ShadowChoreographer.setPaused(true); // animation frames wait for the clock
        View root = openRateDialog(a).requireView();
        View suggest = root.findViewById(R.id.suggest);
        idle(50); // the first frames of the intro
        assertFalse(suggest.isClickable());
        assertEquals(View.VISIBLE, root.findViewById(R.id.red_arrow).getVisibility());
        // 200 frames of 16 ms is 3.2 s, past the 2.5 s demo, after which suggest becomes clickable
        // and the arrow is gone.
        for (int frame = 0; frame < 200; frame++) idle(16); // the 2.5 s demo, frame by frame
        assertTrue(suggest.isClickable());
        assertEquals(View.GONE, root.findViewById(R.id.red_arrow).getVisibility());

        // Three stars keep the rate button hidden. Suggest then opens a SENDTO mail intent and
        // leaves canUse on.
        root.findViewById(R.id.star3).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.rate).getVisibility());
        suggest.performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(RatePrefs.canUse(app));
    }

    /**
     * With canUse off the rate dialog is not shown, and the same back press starts
     * HomeBackActivity for a result instead.
     */
    private ShadowActivity.IntentForResult backToHomeBack(Main2ActivityCall a) {
        RatePrefs.setCanUse(app, false);
        assertNull(openRateDialog(a));
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void homeBackTryItClosesTheMainScreen() {
        Main2ActivityCall main = startMain(true);
        ShadowActivity.IntentForResult started = backToHomeBack(main);
        HomeBackActivity home = Robolectric.buildActivity(HomeBackActivity.class, started.intent).setup().get();
        // tryIt finishes with HomeBackActivity.resultCode, and handing that result back to main
        // through receiveResult makes main finish too.
        home.findViewById(R.id.tryIt).performClick();
        assertTrue(home.isFinishing());
        int result = shadowOf(home).getResultCode();
        assertEquals(HomeBackActivity.resultCode, result);
        shadowOf(main).receiveResult(started.intent, result, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeBackCloseKeepsTheMainScreen() {
        Main2ActivityCall main = startMain(true);
        ShadowActivity.IntentForResult started = backToHomeBack(main);
        HomeBackActivity home = Robolectric.buildActivity(HomeBackActivity.class, started.intent).setup().get();
        // close finishes with a different result, and the main screen stays open after receiving
        // it.
        home.findViewById(R.id.close).performClick();
        assertTrue(home.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(home).getResultCode(), null);
        assertFalse(main.isFinishing());
    }
}
