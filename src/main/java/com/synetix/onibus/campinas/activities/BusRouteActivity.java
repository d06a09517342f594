/*
 * Lists a route's stops from Intent extras: a string list under STOPS_KEY feeds a
 * StringListAdapter, and optional title and subtitle strings under TITLE_KEY and SUBTITLE_KEY fill
 * two header views. If the stops are missing, setup stops before any layout is set. A title or
 * subtitle that is absent has its view hidden.
 */
package com.synetix.onibus.campinas.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.adapter.StringListAdapter;

import java.util.List;

public class BusRouteActivity extends BaseActivity {

    /**
     * Extras keys callers must use when starting this screen; STOPS_KEY must hold an ArrayList of
     * String.
     */
    public static String STOPS_KEY = "S";
    public static String TITLE_KEY = "L";
    public static String SUBTITLE_KEY = "D";

    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;

    private ListView stopList;
    private StringListAdapter stopAdapter;
    private List stops = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            // With no extras or no stop list, onCreate returns without setContentView, leaving the
            // activity open with no content.
            if ((stops = this.getIntent().getExtras().getStringArrayList(STOPS_KEY)) == null) {
                return;
            }

            this.setContentView(R.layout.activity_bus_route);

            this.coordinatorLayout = findViewById(R.id.bus_route_coordinator);

            this.toolbar = findViewById(R.id.bus_route_toolbar);
            this.setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (null != actionBar) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            this.stopList = findViewById(R.id.bus_route_list);
            stopList.setAdapter((stopAdapter = new StringListAdapter(this, R.layout.list_item_bus_route, stops)));
            // An empty stop list shows the bus_route_empty view in place of the rows.
            stopList.setEmptyView(findViewById(R.id.bus_route_empty));

            String title = this.getIntent().getExtras().getString(TITLE_KEY, null);
            TextView titleText = findViewById(R.id.bus_route_title);
            if (title != null) {
                titleText.setText(title);
            } else {
                // GONE rather than INVISIBLE, so a missing title frees its space in the layout.
                titleText.setVisibility(View.GONE);
            }

            String subtitle = this.getIntent().getExtras().getString(SUBTITLE_KEY, null);
            TextView subtitleText = findViewById(R.id.bus_route_subtitle);
            if (subtitle != null) {
                subtitleText.setText(subtitle);
            } else {
                subtitleText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
