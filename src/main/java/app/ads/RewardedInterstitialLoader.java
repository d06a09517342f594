/*
 * Loads a rewarded interstitial ad when run. The constructor only stores the context, ad unit id,
 * request supplier and callback. Then run builds an ad loader from the context and id, and passes
 * it a request from the supplier and the callback. Any IllegalStateException from that load is
 * caught, so run does not throw it.
 */
package app.ads;

import adrequest.AdRequestSupplier;

import android.content.Context;

import com.google.android.gms.internal.ads.AdsExceptionReporter;
import com.google.android.gms.internal.ads.RewardedInterstitialAdLoader;

public final class RewardedInterstitialLoader implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequestSupplier requestSupplier;
    public final AdLoadCallback callback;

    /**
     * Only stores the four values; nothing is loaded until run is called.
     */
    public RewardedInterstitialLoader(final Context context,
                           final String adUnitId,
                           final AdRequestSupplier requestSupplier,
                           final AdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.requestSupplier = requestSupplier;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // The request is taken from the supplier inside run, not at construction, so each run
            // asks the supplier for its request at that moment.
            new RewardedInterstitialAdLoader(
                            this.context,
                            this.adUnitId)
                    .load(this.requestSupplier.getRequest(), this.callback);
        } catch (IllegalStateException exception) {
            // An IllegalStateException from the load is reported with the load tag, so run still
            // returns normally.
            AdsExceptionReporter.getInstance(this.context)
                    .report(exception, "RewardedInterstitialAd.load");
        }
    }
}
