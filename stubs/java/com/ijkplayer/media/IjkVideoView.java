/*
 * Stand-in for the ijkplayer video view (com.ijkplayer.media.IjkVideoView), a native player that
 * can't be had here. It is Android's own VideoView (MediaPlayer underneath), which keeps the
 * video's own aspect ratio whatever mode the ijk setting names.
 */
package com.ijkplayer.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class IjkVideoView extends VideoView {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int aspectRatio) {
        requestLayout();
    }
}
