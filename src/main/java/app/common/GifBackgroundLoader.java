/*
 * Fills two button image views for a call-screen theme. For a named theme, the left image is
 * loaded through Glide from the theme's left path. The right file is fetched on a worker thread,
 * decoded into an animated GIF drawable and handed to the main thread to display and start. A
 * missing or "Default" theme, or a failure while fetching or decoding, shows the two bundled
 * button drawables instead. The decoded drawable is kept, so later loadTheme calls restart it
 * without fetching again.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;

import java.io.File;
import java.util.concurrent.Future;

import com.bumptech.glide.Glide;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.AnimationListener;

public class GifBackgroundLoader {

    private final String themeKey;
    Context context;
    GifImageView leftImageView;
    GifImageView rightImageView;
    private GifDrawable gifDrawable;
    private AnimationListener gifFrameListener;

    public GifBackgroundLoader(Context context, GifImageView leftImageView, GifImageView rightImageView) {
        // Uses the button name held by BaseApplicationCall as the theme key.
        this(context, leftImageView, rightImageView, BaseApplicationCall.getButtonName());
    }

    public GifBackgroundLoader(Context context, GifImageView leftImageView, GifImageView rightImageView, String themeKey) {
        this.themeKey = themeKey;
        this.context = context;
        this.leftImageView = leftImageView;
        this.rightImageView = rightImageView;
    }

    public void loadTheme() {
        if (!TextUtils.isEmpty(themeKey) && !"Default".equals(themeKey)) {
            Glide.with(context).load(ThemePaths.leftButtonPath(themeKey)).into(leftImageView);
            // The field stays null until a worker has decoded the file, so it decides between
            // fetching and reusing.
            if (gifDrawable == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // future.get blocks this worker thread, not the caller, until Glide has
                        // the file or fails.
                        Future<File> future = Glide.with(context).asFile().load(ThemePaths.rightButtonPath(themeKey)).submit();
                        try {
                            File  imageFile = future.get();
                            gifDrawable = new GifDrawable(imageFile);

                            // Restarts from the first frame whenever playback completes and the
                            // drawable has stopped, so the button keeps animating.
                            gifFrameListener = new AnimationListener() {
                                @Override
                                public void onAnimationCompleted(int frameIndex) {
                                    if(gifDrawable!=null&& !gifDrawable.isRunning()) {
                                        try {
                                            gifDrawable.reset();
                                            gifDrawable.start();
                                        }catch (Exception e){
                                        }
                                    }
                                }
                            };
                            gifDrawable.addAnimationListener(gifFrameListener );
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            // Views are touched only through the main looper, because this code
                            // runs on the worker.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rightImageView.setImageDrawable(gifDrawable);
                                    try {
                                        if (gifDrawable != null) {
                                            gifDrawable.start();
                                        }
                                    }catch (Exception e){

                                    }
                                }
                            });

                        } catch (Exception e) {
                            // A failure in Glide or in decoding leaves gifDrawable null, so the
                            // next loadTheme call fetches again after showing the bundled
                            // drawables.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    leftImageView.setImageResource(R.drawable.anim_btn_left);
                                    rightImageView.setImageResource(R.drawable.anim_btn_right);
                                }
                            });
                        }


                    }
                }).start();
            } else {
                // The reuse path runs on the calling thread and touches the view directly, so it
                // expects the main thread. reset rewinds to the first frame before start.
                rightImageView.setImageDrawable(gifDrawable);
                gifDrawable.reset();
                gifDrawable.start();
            }
        } else {
            leftImageView.setImageResource(R.drawable.anim_btn_left);
            rightImageView.setImageResource(R.drawable.anim_btn_right);
        }
    }
}
