/*
 * Checks that AdCache, asked to show an ad while its first load is still running, closes the
 * listener right away without queueing another load.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

    @Test
    public void showWhileTheFirstLoadRunsClosesAtOnceAndStartsNoSecondLoad() {
        // Clears the singleton so this test starts from an empty cache.
        AdCache.instance = null;
        AdCache cache = AdCache.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        cache.loadNext(activity.getApplication());
        boolean[] closed = {false};
        cache.showWithListener(activity, new AdListener() {
            @Override
            public void onAdClosed() {
                closed[0] = true;
            }
        });
        // onAdClosed already ran inside showWithListener, before it returned.
        assertTrue(closed[0]);
        // Three slots queued, one taken by the first load only.
        assertEquals(2, cache.pendingAds.size());
        // Idling the main looper lets the first load finish, after which the cache reports an ad
        // loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cache.isLoaded());
    }
}
