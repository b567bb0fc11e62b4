/* Stand-in for the Mobile Ads SDK's MobileAds (see StandInAd): one adapter, ready at once. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/**
 * Reports initialization without using the context, unlike the Mobile Ads SDK, which starts with
 * it.
 */
public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdapterStatus adapter = new AdapterStatus(AdapterStatus.State.READY, "Stand-in adapter.");
        InitializationStatus status = new InitializationStatus(Collections.singletonMap(StandInAd.class.getName(), adapter));
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }
}
