/*
 * Shows the guide layout over a settings page that MainActivityCall has just opened. It does no
 * setup of its own.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.os.Bundle;
import android.view.MotionEvent;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseActivityCall;

import presenter.BasePresenter;

public class PermissionGuideActivityCall extends BaseActivityCall<PermissionGuideActivityCall, BasePresenter> {

    @Override
    protected void initView() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void setFullScreen() {
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter<>();
    }
}
