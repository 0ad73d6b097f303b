/*
 * Process-wide singleton that holds a mutable list of theme beans and an optional observer. The
 * first getInstance call fixes it to that caller's application context, and later context
 * arguments are ignored. getThemes hands out the live list itself, so all callers share and modify
 * the same list.
 */
package app.common;

import android.content.Context;

import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

import java.util.ArrayList;
import java.util.List;

public class ThemesCache {
    private static ThemesCache instance;
    private Context context;
    private List<ThemesBeanCall> themes = new ArrayList<>();
    ThemesObserver observer;

    private ThemesCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ThemesCache getInstance(Context context) {
        synchronized (ThemesCache.class) {
            if (instance == null) {
                instance = new ThemesCache(context);
            }
        }
        return instance;
    }

    public List<ThemesBeanCall> getThemes() {
        return themes;
    }


    public void setObserver(ThemesObserver observer) {
        this.observer = observer;
    }

    public interface ThemesObserver {
    }
}
