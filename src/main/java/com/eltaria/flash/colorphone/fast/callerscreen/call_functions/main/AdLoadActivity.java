/*
 * Shows a full-screen splash image and then one interstitial ad from the shared AdCache, closing
 * itself when the ad is dismissed. onCreate asks the cache to load the next ad; if one is ready it
 * is shown at once, otherwise a single check runs after delayMillis. The adClosed flag is shared
 * by the back key, the ad's close callback and that delayed check, so a screen the user has left
 * does not show an ad late.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.google.android.gms.ads.AdListener;

import app.ads.AdCache;
import com.bumptech.glide.Glide;

public class AdLoadActivity extends Activity {

    Handler handler = new Handler();

    /**
     * Wait in milliseconds before the second try at showing an ad when none was ready at start.
     */
    int delayMillis = 2000;

    boolean adClosed = false;

    private ImageView splashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_load_ad);
        splashImage = findViewById(R.id.im);
        Glide.with(this).asDrawable().load(R.drawable.ad_bg).into(splashImage);
        AdCache.getInstance().loadNext(getApplication());
        if(AdCache.getInstance().isLoaded()){
            showInterstitialAd();
        }else {
            // If the ad is still not loaded after the wait, showInterstitialAd is still called
            // once; there is no further retry.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!adClosed) {
                        showInterstitialAd();
                    }
                }
            }, delayMillis);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            adClosed = true;
            finish();
        }
        return false;
    }

    private void showInterstitialAd() {
        AdCache.getInstance().showWithListener(this, new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adClosed = true;
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
