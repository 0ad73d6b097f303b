/*
 * Wraps one interstitial ad unit: load fetches an ad asynchronously and reports the outcome to a
 * LoadListener, and show displays the held ad. Show also routes the full-screen callbacks to an
 * optional AdListener. The held ad is cleared when loading fails, when the ad is dismissed, or
 * when it fails to show. Because of this, each successful load allows at most one display, and a
 * slot can be loaded again to get a fresh ad.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdSlot {

    /**
     * Non-null only between a successful load and the end of its display; show acts only while it
     * is set.
     */
    private InterstitialAd ad;
    private final String adUnitId;

    public AdSlot(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load(Context context, @Nullable LoadListener listener) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The callbacks arrive later, not during this call, and the listener receives this slot
        // itself so the caller can show it later.
        InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                ad = interstitialAd;
                if (listener != null)
                    listener.onLoaded(AdSlot.this);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                ad = null;
                if (listener != null)
                    listener.onFailed(loadAdError.getCode());
            }
        });
    }

    /**
     * If no ad is held, this returns without calling the listener, so a caller that waits for
     * onAdClosed must check beforehand.
     */
    public void show(Activity activity, @Nullable AdListener listener) {
        if (ad != null) {
            // The callback is attached before show so that every event from this display reaches
            // the listener.
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    if (listener != null)
                        listener.onAdClicked();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Dropping the ad here stops a second show of an ad that has already been
                    // used.
                    ad = null;
                    if (listener != null)
                        listener.onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // The ad is dropped, but the listener gets no call for this case, so no
                    // onAdClosed follows.
                    ad = null;
                }

                @Override
                public void onAdImpression() {
                    if (listener != null)
                        listener.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if (listener != null)
                        listener.onAdOpened();
                }
            });
            ad.show(activity);
        }
    }

    /**
     * Callback type that load uses to report either the numeric load error code or the loaded
     * slot.
     */
    public interface LoadListener {
        void onFailed(int errorCode);

        void onLoaded(AdSlot slot);
    }
}
