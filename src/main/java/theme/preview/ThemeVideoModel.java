/*
 * Backs a ThemeVideo with a theme bean and app-wide state. A theme counts as applied when the
 * stored applying path equals the theme's resolved local path, and as downloaded when that local
 * file exists. Downloads go through the shared ThemeDownloader, and its listener events are passed
 * on to the presenter's callback.
 */
package theme.preview;

import android.text.TextUtils;

import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

import java.io.File;

import app.common.ThemeDownloader;
import app.common.ThemePathUtils;
import app.common.ThemePaths;

public class ThemeVideoModel implements ThemeVideo {
    private ThemesBeanCall theme;
    private boolean isDownloading = false;

    public ThemeVideoModel(ThemesBeanCall theme){
        this.theme = theme;
    }

    @Override
    public boolean isApplied(){
        // Guards against a missing theme before its URL is read.
        if (getTheme() == null) return false;
        return BaseApplicationCall.getApplyingUriPath().equals(ThemePathUtils.getThemePath(theme.getVideo_url()));
    }

    @Override
    public boolean isDownloaded(){

        if (TextUtils.isEmpty(theme.getVideo_url()) && TextUtils.isEmpty(ThemePathUtils.getThemePath(theme.getVideo_url())))
            return false;

        // With an empty URL, the theme counts as downloaded only when its resolved path equals one
        // of the two fixed ThemePaths videos.
        if (TextUtils.isEmpty(theme.getVideo_url())) {
            return ThemePaths.video1Path.equals(ThemePathUtils.getThemePath(theme.getVideo_url())) ||
                    ThemePaths.video2Path.equals(ThemePathUtils.getThemePath(theme.getVideo_url()));
        }
        else {
            File file = new File(ThemePathUtils.getThemePath(theme.getVideo_url()));
            return file.exists();
        }
    }

    @Override
    public void download(final DownloadCallback callback){

        // The completed file path is not passed on; callers work it out again from the URL through
        // ThemePathUtils.
        ThemeDownloader.getInstance().requestTheme(theme.getVideo_url(),new ThemeDownloader.DownloadListener() {
            @Override
            public void onFailed() {
                callback.onFailure();
            }

            @Override
            public void onProgress(int percentage) {
                callback.onProgress(percentage);
            }

            @Override
            public void onCompleted(String filePath) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void markApplied() {
        // Sets the app-wide applying path that isApplied reads.
        BaseApplicationCall.setApplyingUriPath(theme.getVideo_url());
    }

    @Override
    public ThemesBeanCall getTheme(){
        return theme;
    }

    /**
     * Package-private callback that the presenter implements; the model only passes
     * ThemeDownloader events on to it.
     */
    interface DownloadCallback {
        void onSuccess();
        void onProgress(int prog);
        void onFailure();
    }
}
