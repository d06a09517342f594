// Stand-in for the internal reporter of the exceptions that Google Mobile Ads (play-services-ads)
// caught, which no registry serves; here it writes them to the log under the tag "Ads".
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class AdsExceptionReporter {

    private static AdsExceptionReporter instance;

    private AdsExceptionReporter() {
    }

    public static synchronized AdsExceptionReporter getInstance(Context context) {
        if (instance == null) {
            instance = new AdsExceptionReporter();
        }
        return instance;
    }

    /** Reports throwable caught at the place named by tag. */
    public void report(Throwable throwable, String tag) {
        Log.w("Ads", tag, throwable);
    }
}
