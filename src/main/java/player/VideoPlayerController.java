/*
 * Wraps one IjkVideoView so a screen can configure and drive playback. Volume and looping are
 * stored and only pushed to the MediaPlayer when the view reports it prepared, while aspect and
 * scale go straight to the view. The screen calls play with a string or Uri, then onPause and
 * onResume around its own lifecycle, which keep the playback position in between, and release or
 * onDestroy to stop.
 */
package player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;

import com.ijkplayer.media.IjkVideoView;

import playerlistener.VideoCompleteListener;

/**
 * Plays one video in an IjkVideoView: aspect mode, scale type, volume, looping and a completion
 * listener are set before play; pause, resume and release follow the screen's lifecycle.
 */
public class VideoPlayerController {
    private final IjkVideoView videoView;
    private VideoCompleteListener completeListener;
    private float volume = 1f;
    private boolean looping;
    private int position;

    /**
     * Both listeners are registered once here; completion is forwarded only while a listener is
     * set, so setOnCompleteListener may be called before or after play.
     */
    public VideoPlayerController(IjkVideoView videoView) {
        this.videoView = videoView;
        videoView.setOnPreparedListener(this::onPrepared);
        videoView.setOnCompletionListener(mp -> {
            if (completeListener != null) {
                completeListener.onComplete();
            }
        });
    }

    /**
     * Runs on every prepare, so a volume or looping change made after the video is prepared only
     * applies at the next prepare.
     */
    private void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setLooping(looping);
    }

    public void setAspectMode(int aspectMode) {
        videoView.setAspectRatio(aspectMode);
    }

    /** "fillParent" stretches the view over its parent; other values keep its layout. */
    public void setScaleType(String scaleType) {
        if ("fillParent".equals(scaleType) && videoView.getLayoutParams() != null) {
            videoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.requestLayout();
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnCompleteListener(VideoCompleteListener listener) {
        this.completeListener = listener;
    }

    public void play(String uri) {
        play(Uri.parse(uri));
    }

    public void play(Uri uri) {
        videoView.setVideoURI(uri);
        videoView.start();
    }

    public void onPause() {
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    /**
     * Seeks back to the position saved by onPause only when it is above 0, so a video paused at
     * its very start just starts again.
     */
    public void onResume() {
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
    }

    public void release() {
        videoView.stopPlayback();
    }

    public void onDestroy() {
        release();
    }
}
