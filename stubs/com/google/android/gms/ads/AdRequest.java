// Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (play-services-ads), which no
// registry serves: a request holds nothing, since no ad service is asked.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code of a load that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest(Builder builder) {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
