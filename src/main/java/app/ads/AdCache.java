/*
 * Keeps at most one interstitial ad loaded ahead of time, shared through a lazily created
 * singleton. Slots wait in a queue and are tried one at a time: loadNext takes the next slot only
 * when no ad is ready and no load is running. The inner listener then records the loaded slot or
 * moves on after a failure. Showing always clears the ready ad and starts the next load.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;

import java.util.LinkedList;
import java.util.Queue;

public class AdCache {

    static AdCache instance;
    private Application application;

    public static AdCache getInstance() {
        if (instance == null)
            instance = new AdCache();
        return instance;
    }

    Queue<AdSlot> pendingAds;
    AdSlot loadedAd;
    private boolean loading;

    /**
     * Adds three slots; loadNext polls them from the front, in this order.
     */
    private void fillQueue() {
        pendingAds.add(new AdSlot("ca-app-pub-0000000000000000/0000000000"));
        pendingAds.add(new AdSlot("ca-app-pub-0000000000000000/0000000000"));
        pendingAds.add(new AdSlot("ca-app-pub-0000000000000000/0000000000"));
    }

    private AdCache() {
        pendingAds = new LinkedList<>();
        fillQueue();
    }

    public void loadNext(Application application) {
        this.application = application;
        if (pendingAds.size() == 0)
            fillQueue();

        // Only one load runs at a time, and at most one ad is held ready, so a call made while
        // loading or holding an ad does nothing.
        if (loadedAd == null && !loading) {
            AdSlot nextAd = pendingAds.poll();
            loading = nextAd != null;
            if (nextAd != null)
                nextAd.load(application, new CacheListener());
        }
    }

    public void showWithListener(Activity activity, @Nullable AdListener listener) {
        if (loadedAd != null)
            loadedAd.show(activity, listener);
        else
        {
            // With no ad ready, onAdClosed fires at once, so a caller waiting for the close still
            // continues.
            if(listener != null) listener.onAdClosed();
        }
        // The slot's own reference keeps any ad it is showing alive, so the cache can start
        // loading the next one right away.
        loadedAd = null;
        loadNext(activity.getApplication());
    }

    public boolean isLoaded()
    {
        return loadedAd != null;
    }

    public void show(Activity activity) {
        showWithListener(activity, null);
    }

    class CacheListener implements AdSlot.LoadListener {
        @Override
        public void onFailed(int errorCode) {
            // Clearing the flag first lets loadNext poll another slot; an empty queue is refilled,
            // so failures advance through new slots.
            loading = false;
            if (application != null)
                loadNext(application);
        }

        @Override
        public void onLoaded(AdSlot slot) {
            loading = false;
            loadedAd = slot;
        }
    }
}
