/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which needs Google's ad servers. This package
 * lets the app's ad code run: an interstitial load succeeds with an ad that shows nothing, its
 * result arriving later on the main looper, never inside the call; showing it reports opened,
 * impression and dismissed, also later on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Nothing to set up: the stand-in's ads need no SDK state. */
    public static void initialize(Context context) {
    }
}
