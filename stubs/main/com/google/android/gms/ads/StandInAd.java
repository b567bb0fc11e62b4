/*
 * Stand-in for the Google Mobile Ads SDK, which needs the ad network: no part of the real SDK,
 * the shared part of its full-screen ads. A load hands a new ad to onAdLoaded, unless a test's own
 * call made the next load fail with no fill; show plays the ad as if watched and closed, and an
 * ad shown twice fails to show. Callbacks come on the main looper.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class StandInAd {
    private static final int ERROR_CODE_NO_FILL = 3;
    private static boolean failNextLoad = false;

    private FullScreenContentCallback callback = new FullScreenContentCallback();
    private boolean shown = false;

    /** Test's own call: the next load of any ad finds no fill. */
    public static void failNextLoad() {
        failNextLoad = true;
    }

    protected static <T extends StandInAd> void load(String adUnitId, T ad, AdLoadCallback<T> loadCallback) {
        boolean fails = failNextLoad;
        failNextLoad = false;
        Log.i("StandInAd", "load " + ad.getClass().getSimpleName() + " " + adUnitId + (fails ? ": no fill" : ""));
        post(() -> {
            if (fails) loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
            else loadCallback.onAdLoaded(ad);
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback != null ? callback : new FullScreenContentCallback();
    }

    protected void play(Runnable whileShown) {
        boolean again = shown;
        shown = true;
        post(() -> {
            if (again) {
                callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad has already been shown."));
                return;
            }
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            whileShown.run();
            callback.onAdDismissedFullScreenContent();
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
