// Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (play-services-ads), which
// no registry serves: what an AdView reports its load to; override the events wanted.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
