/*
 * Holding screen opened from the post-call gift: after 4000 ms it forwards the jump action and
 * theme position extras to Main2ActivityCall and closes itself. The allowShowLaunch2Ad extra is
 * read into a field when the views are set up.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseActivityCall;

import presenter.BasePresenter;

public class InAppLaunchActivity extends BaseActivityCall<InAppLaunchActivity, BasePresenter> {
    private boolean allowLaunch2Ad;

    private void jumpToMain() {
        Intent mainIntent = new Intent(this, Main2ActivityCall.class);
        mainIntent.putExtra("new_intent_action", getIntent().getStringExtra("new_intent_action"));
        // A missing position arrives at the main screen as -1.
        mainIntent.putExtra("position_diversion_jump_to", getIntent().getIntExtra("position_diversion_jump_to", -1));
        // SINGLE_TOP lets a main screen already on top receive these extras as a new intent
        // instead of a second copy being created.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void initView() {
        allowLaunch2Ad = getIntent().getBooleanExtra("allowShowLaunch2Ad", false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing opens once the user has left this screen.
                if (!isFinishing()) jumpAfterDelay();
            }
        }, 4000);
    }

    private void jumpAfterDelay() {

            jumpToMain();

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inapplaunch;
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter<>();
    }


}
