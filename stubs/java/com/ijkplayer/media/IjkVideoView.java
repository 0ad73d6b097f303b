/*
 * Stand-in for the ijkplayer video view (com.ijkplayer.media.IjkVideoView), a native player that
 * can't be had here. It is Android's own VideoView (MediaPlayer underneath), with the aspect
 * ratio setting of the ijk view kept for layout.
 */
package com.ijkplayer.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class IjkVideoView extends VideoView {
    private int aspectRatio;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public int getAspectRatio() {
        return aspectRatio;
    }
}
