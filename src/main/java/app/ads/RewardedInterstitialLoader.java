package app.ads;

import adrequest.AdRequestSupplier;

import android.content.Context;

import com.google.android.gms.internal.ads.Hq;
import com.google.android.gms.internal.ads.Uo;

/**
 * Loads an ad for adUnitId when run, so it can be posted to any thread; all four values are fixed
 * at construction.
 */
public final class RewardedInterstitialLoader implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequestSupplier requestSupplier;
    public final AdLoadCallback callback;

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
            new Hq(
                            this.context,
                            this.adUnitId)
                    .d(this.requestSupplier.getRequest(), this.callback);
        } catch (IllegalStateException exception) {
            // An IllegalStateException from the load goes to b with the load tag, so run still
            // returns normally.
            Uo.c(this.context)
                    .b(exception, "RewardedInterstitialAd.load");
        }
    }
}
