/*
 * A theme's video as the detail presenter sees it: download and applied state, downloading with
 * progress callbacks, and marking as applied.
 */
package theme.preview;

import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

public interface ThemeVideo {
    boolean isApplied();
    boolean isDownloaded();
    void download(ThemeVideoModel.DownloadCallback callback);
    ThemesBeanCall getTheme();
    void markApplied();
}
