/* Stand-in for the Mobile Ads SDK's InterstitialAd (see StandInAd). */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAd;

public class InterstitialAd extends StandInAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        load(adUnitId, new InterstitialAd(), loadCallback);
    }

    /**
     * Ignores activity; the SDK shows the ad over it.
     */
    public void show(Activity activity) {
        play(() -> { });
    }
}
