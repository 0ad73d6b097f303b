/*
 * Launch splash: plays the default theme video full size and, once it completes, waits 1500 ms
 * before opening Main2ActivityCall and closing itself. On the way it sets up the mobile ads SDK,
 * preloads the next ad, counts the app opening and offers a privacy policy link. Pause, resume and
 * destroy are forwarded to the video controller so playback follows the screen.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseActivityCall;
import com.google.android.gms.ads.MobileAds;
import com.ijkplayer.media.IjkVideoView;

import app.ads.AdCache;
import app.config.AdConfig;
import player.VideoPlayerController;
import playerlistener.VideoCompleteListener;
import presenter.BasePresenter;
import app.common.PrefUtils;
import app.common.ThemePaths;
import app.common.UpdateDialogUtils;

public class LaunchActivityCall extends BaseActivityCall<LaunchActivityCall, BasePresenter> {

    private VideoPlayerController videoController;
    private Intent mainIntent;
    private IjkVideoView videoView;
    /**
     * True on the very first start or when the "launch_ad_show" setting is on.
     */
    private boolean shouldShowAd = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // First start: the flag is cleared right away so this branch runs once until app data is
        // cleared, and the "enable" preference is written as false.
        if (PrefUtils.getBooleanWithDefault("firstStart", true)) {
            PrefUtils.putBoolean("enable", false);
            PrefUtils.putBoolean("firstStart", false);
            shouldShowAd = true;
        }else if(AdConfig.getInstance().isAdEnabled(this, "launch_ad_show")){
            shouldShowAd = true;
        }
        AdCache.getInstance().loadNext(getApplication());
    }

    @Override
    protected void initView() {
        try {
            // A failing ads SDK start is caught and logged so the splash still runs.
            MobileAds.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView tv_policy = findViewById(R.id.policy);
        tv_policy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_policy.getPaint().setAntiAlias(true);

        // Adds one to the in-app open count kept by UpdateDialogUtils.
        UpdateDialogUtils.incrementInAppCount(this);
        mainIntent = new Intent(LaunchActivityCall.this, Main2ActivityCall.class);

        videoView = findViewById(R.id.video);
        videoController = new VideoPlayerController(videoView);
        videoController.setAspectMode(3);
        videoController.setScaleType("fillParent");
        // The main screen is opened from here, after the video reports completion.
        videoController.setOnCompleteListener(new VideoCompleteListener() {
            @Override
            public void onComplete() {
                startMainDelayed();
            }
        });
        videoController.play(ThemePaths.defaultResourceUri);
        findViewById(R.id.policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the policy page can fail, for example when no app can view it; any
                // exception or error is swallowed and the splash carries on.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri privacy_policy_uri = Uri.parse("http://privacy.example/PrivacyPolicy/");
                    intent.setData(privacy_policy_uri);
                    startActivity(intent);
                } catch (Exception e) {
                   e.printStackTrace();
                } catch (Throwable t) {

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The controller is released before the activity's own teardown.
        videoController.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        this.videoController.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.videoController.onResume();
        super.onResume();
    }

    private void startMainDelayed() {
        new Handler().postDelayed(new Runnable() {
            private void launchMain() {
                // SINGLE_TOP keeps a main screen already at the top from being created twice.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
                finish();
            }

            @Override
            public void run() {
                // Nothing opens once the user has left this screen.
                if (!isFinishing()) launchMain();
            }
        }, 1500);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch_call;
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter<>();
    }
}
