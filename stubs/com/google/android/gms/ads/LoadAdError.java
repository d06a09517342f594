// Stand-in for com.google.android.gms.ads.LoadAdError of Google Mobile Ads (play-services-ads), which
// no registry serves: why an ad load gave no ad.
package com.google.android.gms.ads;

public final class LoadAdError {

    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
