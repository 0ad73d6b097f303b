/*
 * Keeps one process-wide helper that quiets ring audio and later puts it back. requestMute takes
 * audio focus, switches to speakerphone in communication mode, moves the ring volume onto the
 * alarm stream and then mutes the ring stream. restoreAudio releases focus and writes back the
 * mode and both volumes that the latest requestMute saved in fields. Those fields are the only
 * link between the two calls.
 */
package app.common;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHelper {

    private final Context appContext;
    private AudioManager audioManager;
    private static AudioFocusHelper instance;

    private AudioFocusRequest focusRequest;

    private AudioFocusHelper(Context context) {
        this.appContext = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
    /**
     * Builds the helper lazily with the application context, so the singleton does not hold an
     * activity. The audio manager is fetched again whenever it is null.
     */
    public static AudioFocusHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AudioFocusHelper(context.getApplicationContext());
        }
        // 如果吸附的 audioManager 为空，重新获取
        if (instance.audioManager == null) {
            instance.audioManager = (AudioManager) context.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        return instance;
    }


    /**
     * Passed to every focus request and abandon call; it ignores focus changes.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };


    public void requestMute() {
        try{
            if (audioManager != null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setOnAudioFocusChangeListener(focusListener)
                            .build();
                    audioManager.requestAudioFocus(focusRequest);
                } else {
                    audioManager.requestAudioFocus(
                            focusListener,
                            AudioManager.STREAM_ALARM,
                            AudioManager.AUDIOFOCUS_GAIN
                    );
                }

                // The mode is saved before it is changed so that restoreAudio can set it back.
                savedAudioMode = audioManager.getMode();
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                // 铃声音量转到闹钟流，并将铃声静音
                savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                savedAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                // Example: ring at 5 and alarm at 3 leaves alarm at 5 and ring at 0, and
                // restoreAudio later sets alarm to 3 and ring to 5. Each call overwrites the saved
                // values with the current ones.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedRingVolume, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
            }
        }catch (Exception e){}
    }

    private int pendingFlag = 0;
    private int savedRingVolume = 0;
    private int savedAlarmVolume = 0;
    private int savedAudioMode = -1;

    /**
     * On API 26 and above, focus is abandoned only while a request object is held, and the field
     * is cleared so a repeat call skips it. Failures are swallowed, as in requestMute.
     */
    public void restoreAudio() {
        try{
            if (audioManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (focusRequest != null) {
                        audioManager.abandonAudioFocusRequest(focusRequest);
                        focusRequest = null;
                    }
                } else {
                    audioManager.abandonAudioFocus(focusListener);
                }
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(savedAudioMode);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedAlarmVolume, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
            }
        } catch (Exception e) {

        }

    }
}
