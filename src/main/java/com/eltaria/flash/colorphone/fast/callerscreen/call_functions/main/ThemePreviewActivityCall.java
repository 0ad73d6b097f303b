/*
 * Full-screen preview of one call theme: it plays the theme's looping video over its large image
 * and lets the user apply or download it. ThemeDetailPresenter drives the screen through the
 * ThemeDetailView callbacks (video uri, button text, progress, voice chooser, showTheme).
 * ThemePreviewPermissionHelper calls back into onAnswerPermissionsGranted,
 * onPhonePermissionsGranted or onStoragePermissionGranted once its permission set is held. The
 * theme field is set only in createPresenter, from the launch intent. After a successful apply,
 * showTheme stores the theme as the activity result and shows a cached ad, finishing the activity
 * when the ad closes.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.ads.AdCache;
import app.common.NewUserTracker;
import app.common.PermissionGuideUtil;
import app.config.AdConfig;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseActivityCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;

import com.bumptech.glide.request.target.ViewTarget;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;

import permissions.dispatcher.PermissionUtils;

import theme.preview.ThemeDetailPresenter;
import theme.preview.ThemeDetailView;
import theme.preview.ThemeVideoModel;

public class ThemePreviewActivityCall extends BaseActivityCall<ThemePreviewActivityCall, ThemeDetailPresenter> implements ThemeDetailView {


    private final String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    @BindView(R.id.mVideoView)
    VideoView mVideoView;

    @BindView(R.id.mButton)
    Button mButton;

    @BindView(R.id.mBg)
    RelativeLayout mBg;

    @BindView(R.id.back)
    ImageView back;

    private ThemesBeanCall theme;

    /**
     * Visible only when the theme has sound, meaning getIs_voice() is not 0.
     */
    @BindView(R.id.is_voice)
    View is_voice;

    @BindView(R.id.answer)
    ImageView answer;

    @BindView(R.id.voice_choose_close)
    View voiceChooseClose;

    /**
     * Stays hidden until showVoiceHint makes it visible, and its close button hides it again.
     */
    @BindView(R.id.voice_choose_layout)
    View voiceChooseLayout;

    @BindView(R.id.voice_choose_system)
    View voiceChooseSystem;

    @BindView(R.id.voice_choose_video)
    View voiceChooseVideo;
    /**
     * Shown only while the button reads "Loading...". setDownloadProgress fills it on a 0 to 100
     * scale.
     */
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    private boolean adRequested = false;
    private boolean adDismissed = false;
    /**
     * Read by the video's prepared listener. If preparation finishes after onPause has set this to
     * false, the player is paused at once instead of running in the background.
     */
    private boolean resumed = true;
    private boolean applyAdShown = false;
    Handler handler = new Handler();

    /**
     * Called from createPresenter. It sets applyAdShown only when AdConfig enables the
     * "apply_ad_show" key for this context, and nothing here sets it back to false.
     */
    private void checkApplyAdShow() {
        if (AdConfig.getInstance().isAdEnabled(this, "apply_ad_show")) {
            applyAdShown = true;
        }
    }

    /**
     * Record which guide dialog was shown: type 1 sets notificationDialogShown and type 0 sets
     * overlayDialogShown.
     */
    private boolean notificationDialogShown;
    private boolean overlayDialogShown;

    /**
     * Opens the notification-listener settings screen, falling back to the
     * {@code com.android.settings.Settings$NotificationAccessSettingsActivity}
     * component when that action is not available, then shows the permission guide.
     */
    private void openNotificationAccessSettings() {
        final Intent intent = new Intent(
                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application
            // context, not through this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplicationCall.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Runs only when no activity handles the action. It targets the Settings component
            // directly, and if that start also fails the error is only logged; the guide is still
            // posted below.
            try {
                final Intent fallback = new Intent();
                fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fallback.setComponent(new ComponentName(
                        "com.android.settings",
                        "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                fallback.putExtra(":settings:show_fragment",
                        "NotificationAccessSettings");
                BaseApplicationCall.getAppContext().startActivity(fallback);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Show the permission guide on top of the settings screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 500 ms delay lets the settings screen open first, so the guide activity,
                // started from this activity, lands above it.
                Intent intent = new Intent(ThemePreviewActivityCall.this, PermissionGuideActivityCall.class);
                startActivity(intent);
            }
        }, 500);
    }

    /**
     * Opens the app's permission settings, then shows the permission guide.
     */
    private void openAppPermissionSettings() {
        // Same pattern as the notification path, except the guide follows after 200 ms.
        PermissionGuideUtil.openAppSettings(BaseApplicationCall.getAppContext());

        // Show the permission guide on top of the settings screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ThemePreviewActivityCall.this, PermissionGuideActivityCall.class);
                startActivity(intent);
            }
        }, 200);
    }

    @Override
    public void setVideoUri(final Uri uri) {
        mVideoView.setVideoURI(uri);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The sound follows the theme: a silent theme (is_voice 0) gets volume 0 on both
                // channels and any other theme gets full volume. This reads the theme field, so it
                // must be set by the time preparation finishes.
                if (theme.getIs_voice() == 0) {
                    mediaPlayer.setVolume(0f, 0f);
                } else {
                    mediaPlayer.setVolume(1f, 1f);
                }

                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        // Once the first video frame renders, the view's background is made
                        // transparent so it no longer covers the video. Returning true marks the
                        // event as handled.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            mVideoView.setBackground(new ColorDrawable(Color.TRANSPARENT));
                            return true;
                        }
                        return false;
                    }
                });

                mediaPlayer.setLooping(true);
                if (!resumed) {
                    mediaPlayer.pause();
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // On a playback error the same uri is loaded again and prepared asynchronously,
                // and the prepared listener above then runs again. Returning true tells VideoView
                // the error is handled; an IOException during the reload is only logged.
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(ThemePreviewActivityCall.this, uri);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // With no theme, the sound indicator and the background image are skipped, but the
        // presenter still updates the video and the button.
        if (theme != null) {
            if (theme.getIs_voice() == 0) {
                is_voice.setVisibility(View.GONE);
            } else {
                is_voice.setVisibility(View.VISIBLE);
            }

            // A plain ViewTarget is used because mBg is a RelativeLayout: the loaded drawable
            // becomes its background, and getCurrent() picks the drawable's current frame or
            // state.
            Glide.with(this)
                    .load(theme.getBig_image_url())
                    .into(new ViewTarget<View, Drawable>(mBg) {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            view.setBackground(resource.getCurrent());
                        }
                    });
        }

        presenter.updateVideoView();
        presenter.updateApplyButton();
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onApplyClicked();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Preloads the next ad, so one may be ready when showTheme calls showAdThenCallback.
        AdCache.getInstance().loadNext(getApplication());

    }

    @Override
    public void showNotificationState(int type) {
        if (type == 0) {
            overlayDialogShown = true;
        }

        if (type == 1) {
            notificationDialogShown = true;
        }
        // Permission guide dialog; tapping it opens the matching settings screen.
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        final View dialogView = View.inflate(this, R.layout.dialog_permission_guide, null);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    openAppPermissionSettings();
                } else if (type == 1) {
                    openNotificationAccessSettings();
                }
                dialog.cancel();
            }
        });

        dialog.setContentView(dialogView);
        // Touches outside the dialog do not close it; tapping the dialog view opens the matching
        // settings screen and then cancels the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        // getLayoutId also sets up the window: full screen with the navigation bar hidden. The
        // listener re-applies the immersive sticky flags on every system UI visibility change, so
        // bars the user reveals hide again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
        return R.layout.activity_preview;
    }

    @Override
    public void showTheme(ThemesBeanCall theme) {
        // The event name carries NewUserTracker's suffix, so new and returning users are logged
        // under separate names.
        FirebaseAnalytics.getInstance(this).logEvent(
                "call_theme_apply_times" + NewUserTracker.getUserSuffix(this),
                null
        );
        onThemeApplied(theme);
        Intent data = new Intent();
        // The theme is put in as a Parcelable, so ThemesBeanCall must implement Parcelable or this
        // cast fails. The result is set before the ad so the caller still receives it after
        // finish.
        data.putExtra("theme_result_string", (Parcelable) theme);
        setResult(RESULT_OK, data);
        // "call_theme_apply_times" is logged above, once per apply.
        showAdThenCallback(true,new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });

    }

    private void onThemeApplied(ThemesBeanCall theme) {
    }

    public void onApplyClicked() {
        FirebaseAnalytics.getInstance(this).logEvent(
                "click_apply" + NewUserTracker.getUserSuffix(this),
                null
        );
        // ANSWER_PHONE_CALLS exists from API 26 (O), so only those devices request the answer set.
        // Both paths end in presenter.applyTheme(false) once the permissions are held, and a
        // denial leads to no callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ThemePreviewPermissionHelper.requestAnswerPermissions(this);
        } else {
            ThemePreviewPermissionHelper.requestPhonePermissions(this);
        }
    }

    @Override
    public void setVideoVisible(boolean visible) {
        if (!visible) {
            mVideoView.setVisibility(View.GONE);
        } else {
            mVideoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly instead of super.onBackPressed.
        onBackPressedCleanup();
        finish();
    }

    @Override
    protected void onDestroy() {
        // stopPlayback releases the VideoView's player when the activity is destroyed.
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    private void onBackPressedCleanup() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded, and the helper reacts only to its own request codes 14, 15
        // and 16 when all permissions are granted.
        ThemePreviewPermissionHelper.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Start the download if the screen was opened with a download request.
        if (getIntent().getBooleanExtra("shouldDownload", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                onNotificationPermissionRequired();
            } else {
                ThemePreviewPermissionHelper.requestStoragePermissions(this);
            }
        }

        // Track the outcome of the notification-access prompt.
        if (presenter.isNotificationPrompted()) {
            // The prompt flag is cleared first, so each notification-access prompt is logged only
            // once.
            presenter.setNotificationPrompted(false);
            if (presenter.isNotificationListenerEnabled()) {
                FirebaseAnalytics.getInstance(BaseApplicationCall.getAppContext())
                        .logEvent("permission_open_notification" + NewUserTracker.getUserSuffix(BaseApplicationCall.getAppContext()), null);

                // Only new users who also hold WRITE_EXTERNAL_STORAGE get the extra
                // "permission_first_open_all" event.
                if (NewUserTracker.isNewUser
                        && PermissionUtils.hasSelfPermissions(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    FirebaseAnalytics.getInstance(BaseApplicationCall.getAppContext())
                            .logEvent("permission_first_open_all" + NewUserTracker.getUserSuffix(BaseApplicationCall.getAppContext()), null);
                }
            } else {
                // Notification listener was not enabled.
                FirebaseAnalytics.getInstance(BaseApplicationCall.getAppContext())
                        .logEvent("permission_open_close" + NewUserTracker.getUserSuffix(BaseApplicationCall.getAppContext()), null);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart restarts the video and onStop pauses it, and both skip the call when the view is
        // not yet bound.
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    /**
     * Skipped when no presenter exists yet; otherwise the presenter is resumed before it applies
     * the theme.
     */
    public void onAnswerPermissionsGranted() {
        if (presenter != null) {
            presenter.onResume();
            presenter.applyTheme(false);
        }
    }

    @Override
    public ThemeDetailPresenter createPresenter() {

        // The theme arrives as the "theme" Parcelable inside the "bunder" bundle extra. Without
        // that bundle, theme stays null and the model is built with null.
        Bundle bundle = getIntent().getBundleExtra("bunder");
        if (bundle != null) {
            theme = bundle.getParcelable("theme");
        }
        checkApplyAdShow();
        ThemeDetailPresenter presenter = new ThemeDetailPresenter(new ThemeVideoModel(theme));
        presenter.onPause();
        return presenter;
    }

    public void onPhonePermissionsGranted() {
        if (presenter != null) {
            presenter.onResume();
            presenter.applyTheme(false);
        }
    }

    /**
     * This and onNotificationPermissionRequired both start presenter.downloadTheme(); they differ
     * only in which path calls them.
     */
    public void onStoragePermissionGranted() {
        if (presenter != null) {
            presenter.downloadTheme();
        }
    }

    public void onNotificationPermissionRequired() {
        if (presenter != null) {
            presenter.downloadTheme();
        }
    }

    @Override
    public void setButtonText(String text) {
        // The exact text "Loading..." turns the button into a progress display: not clickable,
        // transparent, with the bar reset to 0 of 100. Any other text restores the clickable green
        // button and hides the bar.
        mButton.setText(text);
        if ("Loading...".equals(text)) {
            mButton.setClickable(false);
            mButton.setBackgroundColor(Color.TRANSPARENT);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mButton.setClickable(true);
            mButton.setBackground(getResources().getDrawable(R.drawable.cornered_green_button));
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDownloadProgress(int progress) {
        progressBar.setProgress(progress);
    }

    // Shows the chooser between the system ringtone and the video's sound.
    @Override
    public void showVoiceHint() {
        // Either choice stores the sound preference in BaseApplicationCall before
        // presenter.finishApply(). The close button only hides the chooser and applies nothing.
        voiceChooseLayout.setVisibility(View.VISIBLE);
        voiceChooseClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceChooseLayout.setVisibility(View.GONE);
            }
        });
        voiceChooseSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplicationCall.setUseVideoVoice(false);
                presenter.finishApply();
            }
        });
        voiceChooseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplicationCall.setUseVideoVoice(true);
                presenter.finishApply();
            }
        });
    }

    private void showAdThenCallback(boolean withTheme, AdListener listener) {
        // The wrapper lets listener be null, and it forwards onAdClosed only after AdListener's
        // own handling has run.
        AdListener fullListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        };

        // Whether and when onAdClosed fires depends on AdCache, and showTheme's finish call
        // depends on it.
        AdCache.getInstance().showWithListener(this, fullListener);
    }

    @Override
    protected void initView() {
        // Fills every @BindView field; the other view methods need this to have run first.
        ButterKnife.bind(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void showAnswerIcon() {
        // The answer icon is loaded through Glide from a drawable resource.
        Glide.with(this).load(R.drawable.preview_answer).into(answer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
