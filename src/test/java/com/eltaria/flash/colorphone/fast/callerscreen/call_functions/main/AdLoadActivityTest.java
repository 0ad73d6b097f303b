/*
 * Drives AdLoadActivity under Robolectric. After setup it shows a splash image, and once the
 * interstitial closes it finishes. A back press before that finishes it at once and leaves the
 * cached ad unshown. AdCache is a shared singleton, so isLoaded afterwards tells whether the ad
 * was used.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.eltaria.flash.colorphone.fast.callerscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.ads.AdCache;

@RunWith(RobolectricTestRunner.class)
public class AdLoadActivityTest {

    @Test
    public void showsTheSplashThenClosesWhenTheInterstitialCloses() throws Exception {
        AdLoadActivity activity = Robolectric.buildActivity(AdLoadActivity.class).setup().get();
        ImageView splash = activity.findViewById(R.id.im);
        // The splash drawable may arrive from work off the main thread, so the loop sleeps in real
        // time and drains the main looper up to 50 times (about one second) before the assertion.
        for (int i = 0; i < 50 && splash.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("splash image", splash.getDrawable());
        // Two seconds of looper time lets the delayed show and close of the ad run; the extra idle
        // runs whatever that close posts, such as finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesAndTheLateTryShowsNothing() {
        AdLoadActivity activity = Robolectric.buildActivity(AdLoadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the stand-in ad has loaded", AdCache.getInstance().isLoaded());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // Three seconds covers the delayed attempt to show the ad; because the activity is already
        // finishing, the ad must still be loaded afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("the loaded ad was not used", AdCache.getInstance().isLoaded());
    }
}
