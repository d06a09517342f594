package app.ads;

import com.google.android.gms.ads.LoadAdError;

/**
 * What a RewardedInterstitialLoader's load reports to.
 */
public interface AdLoadCallback {

    void onAdFailedToLoad(LoadAdError error);
}
