/*
 * Loads the theme list for an activity, wraps it in an adapter for the view, and registers a
 * listener through the ActivityCallback given to the constructor.
 */
package theme.preview;

import android.app.Activity;

import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

import java.util.ArrayList;
import java.util.List;

import adapter.ThemeAdapter;
import presenter.BasePresenter;
import app.common.ThemesListHelper;

public class ThemeListPresenter extends BasePresenter<ThemeListView> {

    private List<ThemesBeanCall> themes = new ArrayList<>();
    private ThemeAdapter adapter;
    private ActivityCallback callback;

    public ThemeListPresenter(ActivityCallback callback){
        this.callback = callback;
    }

    public void load(Activity activity){

        // Appends to the existing list, so calling load a second time adds the themes again.
        themes.addAll(ThemesListHelper.getInstance(activity).getThemes());

        adapter = new ThemeAdapter(activity, themes);

        getView().setAdapter(adapter);

        callback.attach(new ThemeActivityListener.ThemeListener(){
        }, activity);


    }

    /**
     * Returns the live list shared with the adapter, not a copy.
     */
    public List<ThemesBeanCall> getThemes(){
        return this.themes;
    }
}
