/*
 * Checks LaunchActivityCall. On a first start it writes false to the firstStart and enable flags,
 * counts one more in-app start and plays the default intro video. Exactly 1500 ms after the video
 * completes, it opens Main2ActivityCall as single-top and finishes. The policy link starts a view
 * intent for the privacy page.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.eltaria.flash.colorphone.fast.callerscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;


import app.common.PrefUtils;
import app.common.ThemePaths;
import app.common.UpdateDialogUtils;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityCallTest {

    @Test
    public void firstStartStoresFlagsAndOpensMainAfterTheIntroVideo() {
        // Both flags are set to true first, and they are read with a default of true, so the
        // assertions pass only if the launch actually wrote false.
        PrefUtils.putBoolean("firstStart", true);
        PrefUtils.putBoolean("enable", true);
        // The count is read before the launch so the check is relative to whatever earlier tests
        // left.
        int starts = UpdateDialogUtils.getInAppCount(RuntimeEnvironment.getApplication());

        LaunchActivityCall activity = Robolectric.buildActivity(LaunchActivityCall.class).setup().get();

        assertFalse(PrefUtils.getBooleanWithDefault("enable", true));
        assertFalse(PrefUtils.getBooleanWithDefault("firstStart", true));
        assertEquals(starts + 1, UpdateDialogUtils.getInAppCount(activity));
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video));
        assertEquals(ThemePaths.defaultResourceUri, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The completion listener is called by hand because the shadow VideoView never plays
        // through to the end.
        video.getOnCompletionListener().onCompletion(null);
        // Idling 1499 ms and then 1 ms pins the delay at exactly 1500 ms: nothing has started one
        // millisecond early.
        ShadowLooper.idleMainLooper(1499, MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2ActivityCall.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyLinkOpensThePrivacyPage() {
        LaunchActivityCall activity = Robolectric.buildActivity(LaunchActivityCall.class).setup().get();

        // Robolectric only records started intents, so the click is checked by the action and data
        // of the intent it produced.
        activity.findViewById(R.id.policy).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://privacy.example/PrivacyPolicy/", view.getDataString());
    }
}
