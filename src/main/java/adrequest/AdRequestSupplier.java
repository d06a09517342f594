package adrequest;

import com.google.android.gms.ads.AdRequest;

/**
 * Gives the AdRequest a loader sends when it runs, so the request is built only then.
 */
public interface AdRequestSupplier {

    AdRequest getRequest();
}
