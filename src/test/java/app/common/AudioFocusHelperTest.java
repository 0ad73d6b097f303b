/*
 * Checks that AudioFocusHelper's requestMute silences the ring stream by moving its level onto the
 * alarm stream and switching to communication mode, and that restoreAudio returns all three
 * settings.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusHelperTest {

    /** The singleton keeps the Application it first met; each Robolectric test has a new one. */
    public static void forgetInstance() {
        try {
            // Reflection nulls the private static instance; a failure becomes an AssertionError so
            // the test stops instead of running against an earlier Application.
            java.lang.reflect.Field field = AudioFocusHelper.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void requestMuteMovesRingVolumeToAlarmAndRestoreAudioPutsAllBack() {
        forgetInstance();
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Known starting state of normal mode, ring 5 and alarm 3, so each value after mute and
        // restore can be traced back to it.
        audio.setMode(AudioManager.MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);

        AudioFocusHelper helper = AudioFocusHelper.getInstance(app);
        helper.requestMute();
        // Alarm now holds the old ring level 5 and ring is 0.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        helper.restoreAudio();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }
}
