// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus of Google Mobile Ads
// (play-services-ads), which no registry serves: the state initialization ends in; no mediation
// adapters are started here, so it holds nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
