// Stand-in for com.google.android.gms.internal.ads.Uo of Google Mobile Ads (play-services-ads), which
// no registry serves: the ads library's reporter of exceptions it caught; here it writes them to the
// log under the tag "Ads".
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class Uo {

    private static Uo instance;

    private Uo() {
    }

    public static synchronized Uo c(Context context) {
        if (instance == null) {
            instance = new Uo();
        }
        return instance;
    }

    /** Reports throwable caught at the place named by tag. */
    public void b(Throwable throwable, String tag) {
        Log.w("Ads", tag, throwable);
    }
}
