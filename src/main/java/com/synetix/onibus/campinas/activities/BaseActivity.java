/*
 * Base activity for the app's screens, covering ad banners, Remote Config and the soft keyboard.
 * onCreate gets the Firebase Remote Config instance and applies its settings and the XML defaults.
 * hasAlternateLink reads that instance, so it needs onCreate to have run first.
 * redirectToAlternate uses hasAlternateLink to decide whether to open AlternateActivity and close
 * this screen. setupBanner puts an adaptive banner into a LinearLayout and keeps it in adView, and
 * the lifecycle methods pause, resume and destroy that banner.
 */
package com.synetix.onibus.campinas.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.synetix.onibus.campinas.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    protected AdView adView;
    protected FirebaseRemoteConfig remoteConfig;

    private AdSize getAdSize() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // The pixel width is turned into density-independent units. For example, 1080 px at
            // density 2.75 gives 392.7, which the cast cuts to 392.
            int adWidth = (int) (widthPixels / density);

            // Get adaptive ad size and return for setting on the ad view.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        } catch (Exception ex) {
            // Any failure while reading the display falls back to AdSize.BANNER.
            return AdSize.BANNER;
        }
    }

    private void loadBanner(int layoutId) {

        // The id must name a LinearLayout, or this cast throws.
        LinearLayout adContainer = (LinearLayout) findViewById(layoutId);

        // Esconde até carregar
        adContainer.setVisibility(View.INVISIBLE);
        // Remove qualquer AdView reaproveitado
        adContainer.removeAllViews();

        // A new AdView is made on each call, and the field points to the newest one.
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        adContainer.addView(adView);
        adView.setAdSize(getAdSize());

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        AdListener listener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // GONE takes the container out of the layout, so a failed ad leaves no empty
                // space.
                adContainer.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        };

        adView.setAdListener(listener);

    }

    /**
     * Nothing happens for a null view. The flag 0 asks for no special hide behaviour.
     */
    protected void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * If no link is set, the activity stays open and nothing starts.
     */
    protected void redirectToAlternate() {
        if (hasAlternateLink()) {
            startActivity(new Intent(this, AlternateActivity.class));
            finish();
        }
    }

    protected void setupBanner(int layoutId) {
        loadBanner(layoutId);
    }

    /**
     * The link counts as present only when the string is neither null nor empty.
     */
    protected boolean hasAlternateLink() {
        String link = remoteConfig.getString("alternate_package_link");
        return (link != null && !link.isEmpty());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapper applies MainApplication's ViewPump interceptors (the default font) to every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // The settings are built with the Builder's defaults.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remoteconfig_defaults);

    }

    @Override
    protected void onDestroy() {
        // adView is null when setupBanner was never called, so it is checked here and in the other
        // lifecycle methods.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The banner is paused before super.onPause and resumed only after super.onResume.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

}
