package com.synetix.onibus.campinas.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.synetix.onibus.campinas.R;

/**
 * Shown instead of the app when remote config's alternate_package_link is set: the app moved, and
 * the button opens that link.
 */
public class AlternateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alternate);

        findViewById(R.id.alternate_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlternateLink();
            }
        });
    }

    private void openAlternateLink() {
        String link = remoteConfig.getString("alternate_package_link");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            // No app opens the link; the screen stays as it is.
        }
    }
}
