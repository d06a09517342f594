// Stand-in for the internal loader of a rewarded interstitial ad for one ad unit in Google Mobile Ads
// (play-services-ads), which no registry serves. No ad service is rebuilt: a load answers later on
// the main thread that no ad was served.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ads.AdLoadCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public final class RewardedInterstitialAdLoader {

    private final Context context;
    private final String adUnitId;

    public RewardedInterstitialAdLoader(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    /** Loads with request and reports to callback; like the real load, only on the main thread. */
    public void load(AdRequest request, final AdLoadCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("#008 Must be called on the main UI thread.");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad config.", MobileAds.ERROR_DOMAIN));
            }
        });
    }
}
