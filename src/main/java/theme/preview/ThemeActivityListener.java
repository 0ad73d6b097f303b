/*
 * Stores the given listener and registers an observer with the activity's theme cache; the
 * observer and listener interfaces declare no methods here.
 */
package theme.preview;

import android.app.Activity;

import app.common.ThemesCache;

public class ThemeActivityListener implements ActivityCallback {

    private ThemeListener listener;

    @Override
    public void attach(ThemeListener listener, Activity activity){
        this.listener = listener;
        ThemesCache.getInstance(activity).setObserver(new ThemesCache.ThemesObserver() {});
    }

    interface ThemeListener{
    }
}
