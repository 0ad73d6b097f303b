/*
 * Base for full-screen activities that each pair with a presenter. onCreate sets the full-screen
 * window flag, inflates the layout from getLayoutId, creates and attaches the presenter, then
 * calls initView before initData so views exist when data is bound. The presenter is detached in
 * onDestroy, and StartupHooks is started on each resume and shut down on each pause.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_base;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import presenter.BasePresenter;
import mvp.BaseView;
import app.common.StartupHooks;

public abstract class BaseActivityCall<V,P extends BasePresenter> extends AppCompatActivity implements BaseView<P> {

    protected P presenter;

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(getLayoutId());
        presenter = createPresenter();
        // The attached check keeps a presenter that already holds a view from being attached a
        // second time.
        if (!presenter.isViewAttached()){
            presenter.attachView(this);
        }
        initView();
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StartupHooks.shutdown(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        StartupHooks.init(this);
    }

    /**
     * 设置全屏显示
     */
    public void setFullScreen() {
        // Hide the status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
