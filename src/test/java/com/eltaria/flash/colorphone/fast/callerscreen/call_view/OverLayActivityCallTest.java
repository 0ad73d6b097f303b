/*
 * Robolectric tests for the incoming-call screen, started with "phoneNum" and "phoneName" extras.
 * The tests check the name and number labels, and that the name falls back to "Unknown contact"
 * when absent. Hang up and answer both finish the screen and log an analytics event, which is read
 * back from Robolectric's log buffer. A new intent reuses the open screen, and a local
 * ACTION_END_CALL broadcast closes it. With the "enable" preference on, the back torch blinks
 * while the screen is open and stops once it closes.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eltaria.flash.colorphone.fast.callerscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;

import app.common.FlashlightController;
import app.common.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class OverLayActivityCallTest {

    /**
     * The controller is returned rather than the activity so tests can deliver new intents or
     * destroy it.
     */
    private static ActivityController<OverLayActivityCall> ringing(String number, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverLayActivityCall.class);
        intent.putExtra("phoneNum", number);
        intent.putExtra("phoneName", name);
        return Robolectric.buildActivity(OverLayActivityCall.class, intent).setup();
    }

    private static String text(OverLayActivityCall activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Events are matched by prefix, so any parameters logged after the event name do not matter.
     */
    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(event)) return true;
        }
        return false;
    }

    @Test
    public void unknownNumberShowsUnknownContactAndHangUpClosesTheScreen() {
        // A null name makes the screen fall back to "Unknown contact".
        OverLayActivityCall activity = ringing("5550142", null).get();
        assertEquals("Unknown contact", text(activity, R.id.tv_name));
        assertEquals("5550142", text(activity, R.id.tv_phone_number));
        activity.findViewById(R.id.btn_hangup).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(logged("call_hangup"));
    }

    @Test
    public void answerClosesTheScreenAsAHandledCall() {
        ActivityController<OverLayActivityCall> controller = ringing("5550142", "Bob");
        controller.get().findViewById(R.id.btn_answer).performClick();
        assertTrue(controller.get().isFinishing());
        // Destroying runs the teardown as well, and the checks after it show the answer event was
        // logged but no missed-call event.
        controller.destroy();
        assertTrue(logged("call_answer"));
        assertFalse(logged("call_miss"));
    }

    @Test
    public void aNewCallReusesTheScreenAndEndCallClosesIt() {
        ActivityController<OverLayActivityCall> controller = ringing("5550142", "Bob");
        Intent next = new Intent(controller.get(), OverLayActivityCall.class);
        next.putExtra("phoneNum", "5550143");
        next.putExtra("phoneName", "Carol");
        // newIntent delivers to the same instance, which must refresh both labels for the new
        // caller.
        controller.newIntent(next);
        assertEquals("Carol", text(controller.get(), R.id.tv_name));
        assertEquals("5550143", text(controller.get(), R.id.tv_phone_number));

        // The end signal is a local broadcast, and dispatch happens on the looper, hence the idle.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("ACTION_END_CALL"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void enableBlinksTheBackTorchUntilTheScreenCloses() throws Exception {
        // the controller is a process singleton; this test's Application has its own camera
        java.lang.reflect.Field field = FlashlightController.class.getDeclaredField("instance");
        field.setAccessible(true);
        // Clearing the singleton keeps a controller from an earlier test from being reused with
        // another camera.
        field.set(null, null);
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", back);
        // The blink only runs with this preference on, and it is reset in finally so other tests
        // see it off.
        PrefUtils.putBoolean("enable", true);
        try {
            ActivityController<OverLayActivityCall> controller = ringing("5550142", "Bob");
            Set<Boolean> seen = new HashSet<>();
            long until = System.currentTimeMillis() + 3000;
            // Busy-waits up to 3 s until both torch states have been seen, which proves at least
            // one on and one off switch.
            while (seen.size() < 2 && System.currentTimeMillis() < until) {
                try {
                    seen.add(shadowOf(cameras).getTorchMode("0"));
                } catch (NullPointerException notSetYet) {
                    // the blink thread has not switched the torch for the first time yet
                }
            }
            assertEquals("torch switched on and off", 2, seen.size());
            controller.get().findViewById(R.id.btn_hangup).performClick();
            // Gives the blink thread 100 ms to notice the closed screen and leave its loop.
            Thread.sleep(100);
            // the blink loop has ended: the torch no longer changes
            boolean last = shadowOf(cameras).getTorchMode("0");
            // For 300 ms the torch mode must stay at the last value read, so the blinking has
            // stopped.
            for (until = System.currentTimeMillis() + 300; System.currentTimeMillis() < until; ) {
                assertEquals(last, shadowOf(cameras).getTorchMode("0"));
            }
        } finally {
            PrefUtils.putBoolean("enable", false);
        }
    }
}
