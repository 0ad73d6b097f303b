/*
 * Display operations the detail presenter calls; showNotificationState receives 0 for missing
 * phone and contacts permission and 1 for missing notification-listener access.
 */
package theme.preview;

import android.net.Uri;

import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

public interface ThemeDetailView {

    void setButtonText(String text);

    void showVoiceHint();

    void setVideoUri(Uri uri);

    void showAnswerIcon();

    void setVideoVisible(boolean visible);

    void showTheme(ThemesBeanCall theme);

    void setDownloadProgress(int progress);

    void showNotificationState(int type);
}
