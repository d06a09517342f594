/*
 * Holds the splash screen until card data exists, then calls redirectToAlternate when
 * hasAlternateLink holds, or otherwise starts MainActivity and finishes. Data counts as present if
 * summaries exist at creation or once Utils calls onDataLoaded; onStart and onDataLoaded both try
 * to move on, but onDataLoaded does so only while the activity is started.
 */
package com.synetix.onibus.campinas.activities;

import android.content.Intent;
import android.os.Bundle;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.util.Utils;

public class SplashActivity  extends BaseActivity implements Utils.LoadListener {

    /**
     * Set between onStop and onStart, so no navigation starts while the screen is stopped.
     */
    private boolean stopped = false;
    private boolean hasCards = false;


    private void proceedToNextScreen() {
        if (this.hasAlternateLink()) {
            redirectToAlternate();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Backpress is disabled
    }

    @Override
    public void onDataLoaded() {
        this.hasCards = true;
        if (!this.stopped) {
            this.proceedToNextScreen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        Utils.getInstance().addListener(this);
        this.hasCards = Utils.getInstance().getSummaries(getApplicationContext()).size() != 0;
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops onDataLoaded from reaching a destroyed activity.
        Utils.getInstance().removeListener(this);
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        this.stopped = false;

        if (this.hasCards) {
            this.proceedToNextScreen();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.stopped = true;
    }
}
