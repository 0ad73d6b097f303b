/*
 * Drives a theme detail screen for one ThemeVideo. It downloads the video, applies it once
 * phone/contacts permission and notification-listener access are both granted, and keeps the
 * button label and video preview in line with the video's state. When a permission is missing,
 * applyTheme sets pendingApply, and onResume finishes the apply after the user returns with both
 * granted. Download callbacks check isViewAttached, so results that arrive after the view detaches
 * are dropped.
 */
package theme.preview;

import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.google.firebase.analytics.FirebaseAnalytics;

import presenter.BasePresenter;
import app.common.CallHelper;
import app.common.NewUserTracker;
import app.common.ThemePathUtils;

public class ThemeDetailPresenter extends BasePresenter<ThemeDetailView> {

    private ThemeVideo video;

    /**
     * True when applyTheme stopped because a permission was missing; onResume checks it before
     * finishing the apply.
     */
    private boolean pendingApply = false;

    /**
     * Set to true after we show the notification-access prompt.
     */
    private boolean notificationPrompted = false;

    public ThemeDetailPresenter(ThemeVideo video){
        this.video = video;
    }

    /**
     * Marks the video as applied before refreshing the button, so updateApplyButton already sees
     * the applied state.
     */
    public void finishApply() {
        video.markApplied();
        updateApplyButton();
        if (isViewAttached())
            getView().showTheme(video.getTheme());
    }

    public void applyTheme(final boolean downloadIfNoApply) {
        // Both flags reset on every call, so a prompt or pending state from an earlier call does
        // not carry over.
        pendingApply = false;
        notificationPrompted = false;
        if (video.isDownloaded()) {
            // Already applied: the method returns without showing any prompts.
            if (video.isApplied()) return;

            // A non-zero voice flag shows a hint; themes with that flag also skip finishApply at
            // the end of this branch.
            if (video.getTheme().getIs_voice() != 0)
                getView().showVoiceHint();

            boolean hasPhonePermission = CallHelper.hasPhoneAndContactsPermission();
            boolean hasNotifListener = isNotificationListenerEnabled();

            // The two checks run independently, so a single call can send state 0 for phone
            // permission and then state 1 for notification access.
            if (!hasPhonePermission) {
                pendingApply = true;
                if (isViewAttached())
                    getView().showNotificationState(0);
            }
            if (!hasNotifListener) {
                pendingApply = true;
                if (isViewAttached()) {
                    getView().showNotificationState(1);
                    FirebaseAnalytics.getInstance(BaseApplicationCall.getAppContext())
                            .logEvent("click_apply_notification_show" +
                                    NewUserTracker.getUserSuffix(BaseApplicationCall.getAppContext()), null);
                    notificationPrompted = true;
                }
            }

            // Returns with pendingApply still true; onResume completes the apply once access is
            // granted.
            if (!hasPhonePermission || !hasNotifListener) {
                return;
            }

            // All access is granted: clear the pending flag, turn off video voice, and apply
            // directly only when the voice flag is 0.
            pendingApply = false;
            BaseApplicationCall.setUseVideoVoice(false);
            if (video.getTheme().getIs_voice() == 0)
                finishApply();
        } else {
            if (TextUtils.isEmpty(video.getTheme().getVideo_url())) return;
            if (isViewAttached())
                getView().setButtonText("Loading...");

            // Either outcome refreshes the button and video, so "Loading..." never stays.
            ThemeVideoModel.DownloadCallback callback = new ThemeVideoModel.DownloadCallback() {
                @Override
                public void onSuccess() {
                    if (isViewAttached()) {
                        updateApplyButton();
                        updateVideoView();
                    }
                }

                @Override
                public void onProgress(int prog) {
                    if (isViewAttached())
                        getView().setDownloadProgress(prog);
                }

                @Override
                public void onFailure() {
                    if (isViewAttached()) {
                        updateApplyButton();
                        updateVideoView();
                    }
                }
            };
            // A successful download only refreshes the screen; applying the theme needs a later
            // applyTheme call.
            video.download(callback);
        }
    }

    /**
     * Uses the same download flow as applyTheme's download branch, but also returns early when the
     * video is already on disk, and it never touches notificationPrompted.
     */
    public void downloadTheme() {
        pendingApply = false;
        if (video.isDownloaded()) return;
        if (TextUtils.isEmpty(video.getTheme().getVideo_url())) return;
        if (isViewAttached())
            getView().setButtonText("Loading...");

        ThemeVideoModel.DownloadCallback callback = new ThemeVideoModel.DownloadCallback() {
            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    updateApplyButton();
                    updateVideoView();
                }
            }

            @Override
            public void onProgress(int prog) {
                if (isViewAttached())
                    getView().setDownloadProgress(prog);
            }

            @Override
            public void onFailure() {
                if (isViewAttached()) {
                    updateApplyButton();
                    updateVideoView();
                }
            }
        };
        video.download(callback);
    }

    public void onResume() {
        // Acts only for a downloaded, unapplied video, and applies only when both permissions are
        // now granted and applyTheme left the apply pending.
        if (video.isDownloaded() && !video.isApplied()) {
            boolean hasPhonePermission = CallHelper.hasPhoneAndContactsPermission();
            boolean hasNotifListener = isNotificationListenerEnabled();

            if (hasPhonePermission && hasNotifListener && pendingApply)
                finishApply();
        }
    }

    public void onPause(){

    }

    /**
     * Label by state: not downloaded shows Download, downloaded but not applied shows Apply, and
     * applied shows Applying.
     */
    public void updateApplyButton() {
        if (isViewAttached()) {
            if (video.isDownloaded()) {
                if (video.isApplied())
                    getView().setButtonText("Applying");
                else
                    getView().setButtonText("Apply");
            } else {
                getView().setButtonText("Download");
            }
        }
    }

    /**
     * A downloaded video is shown with the answer icon and its local path from ThemePathUtils;
     * otherwise the video view is hidden.
     */
    public void updateVideoView() {
        if (isViewAttached()) {
            if (video.isDownloaded()) {
                getView().setVideoVisible(true);
                getView().showAnswerIcon();
                getView().setVideoUri(Uri.parse(ThemePathUtils.getThemePath(video.getTheme().getVideo_url())));
            } else {
                getView().setVideoVisible(false);
            }
        }
    }

    /**
     * Reads the secure setting that lists enabled notification listeners and checks it for this
     * app's package name as a substring; a missing setting counts as disabled.
     */
    public boolean isNotificationListenerEnabled() {
        String pkgName = BaseApplicationCall.getAppContext().getPackageName();
        String flat = Settings.Secure.getString(BaseApplicationCall.getAppContext().getContentResolver(), "enabled_notification_listeners");
        return flat != null ? flat.contains(pkgName) : false;
    }

    public boolean isNotificationPrompted() {
        return notificationPrompted;
    }

    public void setNotificationPrompted(boolean val) {
        notificationPrompted = val;
    }
}
