/*
 * Robolectric tests for the call flow that starts when a PHONE_STATE broadcast reaches
 * PhoneStateReceiverCall. Ringing launches the overlay with contact details. Going off hook or
 * back to idle closes the overlay, and idle then opens CallBackActivityCall, whose extras carry
 * the call type and timestamps used for the ring or talk time shown. Outgoing calls take their
 * number from the new-outgoing-call broadcast. An AdConfig value can suppress the after-call
 * screen, the video-voice flag mutes the ringer only while ringing, and SuspensionServiceCall
 * keeps a receiver registered while it runs.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main.CallBackActivityCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_service.keep.SuspensionServiceCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_view.OverLayActivityCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import app.common.AudioFocusHelperTest;
import app.common.CallHelperTest.FakeContacts;
import app.common.PrefUtils;
import app.config.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverCallTest {
    private Application app;

    @Before
    public void endAnyCall() {
        app = RuntimeEnvironment.getApplication();
        // the after-call screen reads the theme list from a fresh (empty) cache, not the network
        PrefUtils.putLong("theme_style_loadtime", System.currentTimeMillis());
        // An idle broadcast ends any call an earlier test left open, so every test starts from no
        // call.
        callState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // getNextStartedActivity pops one intent per call, so the empty loop drains every launch
        // queued so far.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        FakeContacts.install();
        AudioFocusHelperTest.forgetInstance();
    }

    /**
     * The looper is idled after sending, so the receiver and the activity launches it triggers are
     * done when this returns; the number may be null.
     */
    private void callState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next launch, checks that it is the after-call screen, and builds that screen from
     * the same intent so its extras are what the receiver sent.
     */
    private CallBackActivityCall afterCallScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallBackActivityCall.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CallBackActivityCall.class, intent).setup().get();
    }

    /** The clock is the host's, so the screen is checked against the times the receiver passed. */
    private static long seconds(CallBackActivityCall result, String from) {
        Intent intent = result.getIntent();
        // The -1 default fails the start > 0 check when the extra is missing. Example: start 10000
        // and end 13500 give 3500 / 1000 = 3 seconds, with the remainder dropped.
        long start = intent.getLongExtra(from, -1);
        assertTrue(start > 0 && intent.getLongExtra("mEndCallTime", 0) >= start);
        return (intent.getLongExtra("mEndCallTime", 0) - start) / 1000;
    }

    @Test
    public void ringingOpensThemeScreenForContactAndMissedCallShowsRingTime() {
        callState(TelephonyManager.EXTRA_STATE_RINGING, FakeContacts.NUMBER);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OverLayActivityCall.class.getName(), started.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking keeps only the two required flags, so any other flags on the intent do not fail
        // the check.
        assertEquals(flags, started.getFlags() & flags);
        assertEquals(FakeContacts.PHOTO, started.getStringExtra("phonePhoto"));
        OverLayActivityCall overlay = Robolectric.buildActivity(OverLayActivityCall.class, started).setup().get();
        assertEquals(FakeContacts.NAME, text(overlay, R.id.tv_name));
        assertEquals(FakeContacts.NUMBER, text(overlay, R.id.tv_phone_number));

        callState(TelephonyManager.EXTRA_STATE_IDLE, FakeContacts.NUMBER);
        // The idle state alone finishes the overlay, and the receiver then opens the after-call
        // screen.
        assertTrue("ACTION_END_CALL closes the theme screen", overlay.isFinishing());
        CallBackActivityCall result = afterCallScreen();
        assertEquals(FakeContacts.NUMBER, text(result, R.id.number));
        assertEquals("Missed call", text(result, R.id.state));
        // A call that rang and was never answered is Missed, timed from the first ring to the end.
        assertTrue(text(result, R.id.detail).endsWith(",Ring " + seconds(result, "mFirstCallTime") + " seconds"));
    }

    @Test
    public void answeredCallClosesThemeScreenOnOffHookAndEndsAsAccepted() {
        callState(TelephonyManager.EXTRA_STATE_RINGING, "5550123");
        OverLayActivityCall overlay = Robolectric.buildActivity(OverLayActivityCall.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Going off hook means the call was answered, which closes the overlay before the call
        // ends.
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550123");
        assertTrue(overlay.isFinishing());
        callState(TelephonyManager.EXTRA_STATE_IDLE, "5550123");
        CallBackActivityCall result = afterCallScreen();
        assertTrue(result.getIntent().getBooleanExtra("isAcceptCall", false));
        assertEquals("Accepted call", text(result, R.id.state));
        // An answered call is timed from answer to end, not from the first ring.
        assertTrue(text(result, R.id.detail).endsWith(",Calling " + seconds(result, "mAnswerCallTime") + " seconds"));
    }

    @Test
    public void outgoingCallEndsOnOutgoingResultUnlessConfigHidesIt() {
        Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        outgoing.putExtra(Intent.EXTRA_PHONE_NUMBER, "5550177");
        app.sendBroadcast(outgoing);
        // The state broadcasts carry no number, so the one shown must come from the outgoing-call
        // broadcast.
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        callState(TelephonyManager.EXTRA_STATE_IDLE, null);
        CallBackActivityCall result = afterCallScreen();
        assertEquals("5550177", text(result, R.id.number));
        assertEquals("Outgoing call", text(result, R.id.state));

        // With "0" under incall_result_show, ringing still opens the overlay, but the end of the
        // call opens nothing.
        AdConfig.getInstance().saveAdConfig(app, "incall_result_show", "0");
        callState(TelephonyManager.EXTRA_STATE_RINGING, "5550123");
        assertEquals(OverLayActivityCall.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        callState(TelephonyManager.EXTRA_STATE_IDLE, "5550123");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void voiceThemeMutesTheRingToneOnlyWhileRinging() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Ring volume 6 is set so muting to 0 and restoring to 6 can both be seen.
        audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
        BaseApplicationCall.setUseVideoVoice(true);
        try {
            callState(TelephonyManager.EXTRA_STATE_RINGING, "5550123");
            assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
            callState(TelephonyManager.EXTRA_STATE_IDLE, "5550123");
            assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
        } finally {
            // The flag is static, so it is cleared even if an assertion fails.
            BaseApplicationCall.setUseVideoVoice(false);
        }
    }

    @Test
    public void suspensionServiceKeepsTheCallStateReceiverWhileRunning() {
        ServiceController<SuspensionServiceCall> service = Robolectric.buildService(SuspensionServiceCall.class);
        // Counting before and after shows the service adds exactly one receiver on create and
        // removes it on destroy.
        int before = receivers();
        service.create();
        assertEquals(before + 1, receivers());
        service.destroy();
        assertEquals(before, receivers());
    }

    private int receivers() {
        int count = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof PhoneStateReceiverCall) count++;
        }
        return count;
    }
}
