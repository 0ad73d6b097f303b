/*
 * Callback for the end of playback, fired through the video view's completion listener.
 */
package playerlistener;

/**
 * Told when a video played by VideoPlayerController reaches its end.
 */
public interface VideoCompleteListener {
    void onComplete();
}
