package com.synetix.onibus.campinas.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.model.Itinerarios;

public class BusMapActivity extends BaseActivity {

    /**
     * Handed over through this static field rather than the Intent, so it must be set before
     * starting. onCreate finishes when it is null, and onDestroy clears it once the screen
     * finishes, so a recreated screen still has it.
     */
    public static Itinerarios itinerary;

    /**
     * Keeps navigation inside this WebView: each link the map page follows is loaded here, and
     * returning true stops the system from handing it to another app.
     */
    private class MapWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }

    /**
     * Callers check that getRuas() is not empty first; the adapter gets a null click listener, so
     * only the Fechar button has a handler.
     */
    private void showStopList() {
        ArrayAdapter stopAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, itinerary.getRuas());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Itinerário: ");
        builder.setAdapter(stopAdapter, null);
        builder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns false when there is no active network; a network that is still connecting counts as
     * available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bus_map);

        // Checked after setContentView, so the layout is inflated even when the screen closes at
        // once.
        if (itinerary == null) {
            this.finish();
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Itinerário");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        setupBanner(R.id.bus_map_banner);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_bus_map, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            itinerary = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_open_browser:
                if (itinerary != null && itinerary.getMap().length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(itinerary.getMap()));
                    startActivity(intent);
                }
                return true;
            case R.id.action_stop_list:
                if (itinerary != null && !itinerary.getRuas().isEmpty())
                    showStopList();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isNetworkAvailable() || !itinerary.getMap().contains("https://")) {
            this.findViewById(R.id.bus_map_info_frame).setVisibility(View.VISIBLE);
            TextView informationText = this.findViewById(R.id.bus_map_info_text);
            // INVISIBLE hides the WebView but keeps its space in the layout, while the info frame
            // is switched to GONE on the other branch.
            this.findViewById(R.id.bus_map_webview).setVisibility(View.INVISIBLE);
            informationText.setText("Mapa indisponível!\nSem conexão com a internet!\nMas você pode consultar o itinerário offline no ícone acima!");
        } else {
            this.findViewById(R.id.bus_map_info_frame).setVisibility(View.GONE);
            WebView webView = this.findViewById(R.id.bus_map_webview);
            webView.setVisibility(View.VISIBLE);
            WebSettings webSettings = webView.getSettings();
            // JavaScript and a new MapWebViewClient are set again on every resume, before the URL
            // loads.
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new MapWebViewClient());
            webView.loadUrl(itinerary.getMap());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
