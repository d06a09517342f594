/*
 * Shows recharge points both as a filterable list and as map markers, and feeds the device
 * location into the list adapter. onCreate builds the adapter first, then the location client,
 * which checks or requests fine-location permission, and then asks for the map asynchronously.
 * onMapReady and the permission result both lead into updateMyLocationEnabled,
 * moveCameraToLocation and startLocationUpdates, which each cope with the map or the permission
 * not being there yet. Markers are built once, from the first non-empty point list after the map
 * exists; later point lists only switch their visibility through a key map. Location updates run
 * between onResume and onPause.
 */
package com.synetix.onibus.campinas.activities;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.android.gms.tasks.Task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.material.snackbar.Snackbar;
import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.adapter.POSAdapter;
import com.synetix.onibus.campinas.model.RechargePoint;

import java.util.HashMap;
import java.util.List;

public class POSActivity extends BaseActivity implements
        SearchView.OnQueryTextListener,
        MenuItem.OnActionExpandListener,
        OnMapReadyCallback,
        POSAdapter.PointsListener {

    /**
     * Both intervals are read only in setupLocationClient, so changing them later does not alter
     * the request already built.
     */
    private long updateIntervalMs = 30000;    // 30 segundos
    private long fastestIntervalMs = 15000;   // 15 segundos
    /**
     * Used at zoom 15 whenever the last location is null, the lookup fails or permission is
     * missing.
     */
    private final LatLng defaultLocation = new LatLng(-22.9090325, -47.0624005); // posição padrão do mapa

    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private SearchView searchView;
    private Menu optionsMenu;
    private GoogleMap map;
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    /**
     * Set only by checkLocationPermission and onRequestPermissionsResult; it gates the my-location
     * layer, the last-location lookup and the periodic updates.
     */
    private boolean locationPermissionGranted = false;
    /**
     * Becomes true after the first marker build and never goes back, so markers are built at most
     * once per activity instance.
     */
    private boolean markersAdded = false;
    /**
     * Keys are latitude, longitude and name joined by semicolons, e.g. -22.9, -47.06 and "X" give
     * "-22.9;-47.06;X"; two points with the same coordinates and name share one key, and the later
     * marker replaces the earlier one in this map.
     */
    private HashMap<String, Marker> markersByKey;
    private LinearLayout emptyContainer;
    private ListView listView;
    private POSAdapter adapter;

    /**
     * Clears only a non-empty query; setQuery changes the field text, so onQueryTextChange
     * receives the empty string and passes it to the adapter filter.
     */
    private void clearSearchQuery() {
        if (searchView != null && searchView.getQuery() != null && searchView.getQuery().length() > 0) {
            searchView.setQuery("", false);
        }
    }

    /**
     * Only shows a warning and blocks nothing; isConnectedOrConnecting counts a network that is
     * still being set up as online.
     */
    private void checkConnectivity() {
        ConnectivityManager cm =
                (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            Snackbar snack = Snackbar.make(this.coordinatorLayout, "Sem internet pode não ser possível exibir o mapa", Snackbar.LENGTH_LONG);
            snack.show();
        }
    }

    /**
     * Asks the fused client for the last known location; on success with a fix it moves the camera
     * there at zoom 15 and hands the fix to the adapter, otherwise it uses defaultLocation and
     * gives the adapter null. The listener is registered with this activity as its scope.
     */
    private void moveCameraToLocation() {
        try {
            if (locationPermissionGranted) {
                @SuppressWarnings("MissingPermission") Task<Location> mLastLocationTask =
                        this.locationClient.getLastLocation();
                mLastLocationTask.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (null == map) {
                            return; // onMapReady asks for the location again
                        }
                        // A successful task can still carry a null location, so both cases are
                        // handled below.
                        if (task.isSuccessful()) {
                            Location location = task.getResult();
                            if (null != location) {
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                                if (null != adapter) {
                                    adapter.setLocation(location);
                                }
                            } else {
                                Log.d("HoraDoOnibus", "Current location is null. Using defaults.");
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 15));
                                if (null != adapter) {
                                    adapter.setLocation(null);
                                }
                            }
                        } else {
                            Log.d("HoraDoOnibus", "Current location is null. Using defaults.");
                            Log.e("HoraDoOnibus", "Exception: %s", task.getException());
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 15));
                            // After a failed lookup the my-location button is hidden, while the
                            // my-location layer itself stays as updateMyLocationEnabled left it.
                            map.getUiSettings().setMyLocationButtonEnabled(false);
                            if (null != adapter) {
                                adapter.setLocation(null);
                            }
                        }
                    }
                });
            } else {
                // Without permission the default view is applied only when map and adapter both
                // exist; onMapReady calls this method again once the map arrives.
                if (null != map && null != adapter) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 15));
                    if (null != adapter) {
                        adapter.setLocation(null);
                    }
                }
            }
        } catch(SecurityException e)  {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * If permission is already held, the three location steps run at once; otherwise a request is
     * started and onRequestPermissionsResult runs the same three steps with the answer.
     */
    private void checkLocationPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this.getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;

            updateMyLocationEnabled();
            moveCameraToLocation();
            startLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                    },
                    99);        // Em onRequestPermissionsResult, o código é o mesmo
        }
    }

    /**
     * Builds the client, the high-accuracy request and the callback, then checks permission. It
     * has to run before onPause or onResume use locationClient, which both dereference it.
     */
    private void setupLocationClient() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(updateIntervalMs);
        locationRequest.setFastestInterval(fastestIntervalMs);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();
        LocationServices.getSettingsClient(this).checkLocationSettings(mLocationSettingsRequest);

        // Each update only passes the newest fix to the adapter; the camera is not moved.
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (null != adapter) {
                    adapter.setLocation(locationResult.getLastLocation());
                }
            }
    };

        // Called last so locationRequest and locationCallback exist before checkLocationPermission
        // can reach startLocationUpdates.
        checkLocationPermission();
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        // Does nothing without permission; a null Looper makes the client deliver callbacks on the
        // calling thread, here the main thread.
        if (locationPermissionGranted) {
            locationClient.requestLocationUpdates(locationRequest,
                    locationCallback,
                    null);
        }
    }

    /**
     * Runs from onPause whether or not updates were ever started.
     */
    private void stopLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback);
    }

    private void updateMyLocationEnabled() {
        // This is also called before the map is ready (onCreate, onResume). onMapReady calls it again once
        // the map arrives.
        if (map == null) {
            return;
        }

        try {
            if (locationPermissionGranted) {
                this.map.setMyLocationEnabled(true);
                this.map.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                this.map.setMyLocationEnabled(false);
                this.map.getUiSettings().setMyLocationButtonEnabled(false);
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }


    /**
     * Every text change, including the clearing done by clearSearchQuery, goes to the adapter
     * filter.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        if (null != this.adapter) {
            this.adapter.getFilter().filter(s);
        }
        return true;
    }

    /**
     * Markers are built here from the adapter's current points, because onPointsChanged does
     * nothing while map is null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.updateMyLocationEnabled();
        this.moveCameraToLocation();

        onPointsChanged(adapter.getShownPoints());
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        hideKeyboard(this.getCurrentFocus());
        return true;
    }

    /**
     * The first call with a map and a non-empty list creates one marker per point plus the click
     * listener. Later calls hide every marker and show again only those whose key is in the list.
     * An empty list before markers exist does nothing, while an empty list afterwards hides them
     * all.
     */
    @Override
    public void onPointsChanged(List<RechargePoint> points) {
        if (map != null && points != null && points.size() > 0 && !markersAdded) {
            markersByKey = new HashMap<>();
            for (final RechargePoint point : points) {
                MarkerOptions marker = new MarkerOptions().
                        position(new LatLng(point.getLatitude(), point.getLongitude())).
                        title(point.getName()).
                        snippet(point.getBairro()).
                        icon(BitmapDescriptorFactory.defaultMarker(79f));
                Marker mMarker = map.addMarker(marker);
                // The key format here, in the visibility pass and in the list click handler must
                // stay identical, or lookups return null and markers stay hidden.
                String markerKey = point.getLatitude() + ";" + point.getLongitude() + ";" + point.getName();
                markersByKey.put(markerKey, mMarker);
            }

            // Scrolls the list to the first shown point whose coordinates equal the marker's
            // exactly; the name is not compared, and if nothing matches the list goes to row 0.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (adapter != null) {
                        List<RechargePoint> points = adapter.getShownPoints();

                        int index = 0;
                        for (int i = 0; i < points.size(); i++) {
                            if (marker.getPosition().latitude == points.get(i).getLatitude() &&
                                    marker.getPosition().longitude == points.get(i).getLongitude()) {
                                index = i;
                                break;
                            }
                        }

                        listView.setSelection(index);
                        hideKeyboard(getCurrentFocus());
                    }


                    // Returning false keeps the map's default handling: the camera centres on the
                    // marker and its info window opens.
                    return false;
                }
            });

            markersAdded = true;
        } else if (map != null && points != null && markersAdded) {
            // Hiding everything first, then re-showing matches, leaves markers for points missing
            // from the list hidden.
            for (Marker m : markersByKey.values()) {
                m.setVisible(false);
            }

            for (RechargePoint point : points) {
                String markerKey = point.getLatitude() + ";" + point.getLongitude() + ";" + point.getName();
                Marker mMarker = markersByKey.get(markerKey);
                if (mMarker != null) {
                    mMarker.setVisible(true);
                }

            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_list);

        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar was called just above.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        this.listView = (ListView) findViewById(R.id.listView);
        this.listView.setEmptyView(findViewById(R.id.emptyView));
        this.emptyContainer = (LinearLayout)findViewById(R.id.emptyContainer);
        // The adapter is created before setupLocationClient and getMapAsync because their
        // callbacks use it, and onMapReady reads it without a null check.
        this.adapter = new POSAdapter(this, this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Does nothing until the markers exist. position indexes adapter.getShownPoints(), so
                // that list must line up with the rows shown.
                if (adapter != null && map != null && markersByKey != null && markersByKey.size() > 0) {
                    RechargePoint point = adapter.getShownPoints().get(position);
                    String markerKey = point.getLatitude() + ";" + point.getLongitude() + ";" + point.getName();
                    Marker mMarker = markersByKey.get(markerKey);
                    if (mMarker != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), 15));
                        if (false == mMarker.isInfoWindowShown()) {
                            mMarker.showInfoWindow();
                        }
                        hideKeyboard(getCurrentFocus());

                    }
                }

            }
        });

        // setupLocationClient may call moveCameraToLocation straight away when permission is
        // already held, so it runs only after the adapter exists.
        this.setupLocationClient();

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_points_of_sale_map, menu);
        // optionsMenu holds the menu passed in here.
        this.optionsMenu = menu;

        // Filter options
        MenuItem item = menu.findItem(R.id.action_pos_filter);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Nome, Endereço ou Bairro");
        // Integer.MAX_VALUE lets the expanded search field use the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Remove the left margin of the search field
        LinearLayout ll = (LinearLayout)searchView.findViewById(R.id.search_edit_frame);
        if (ll != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll.getLayoutParams();
            lp.leftMargin = 0;
        }

        item.setOnActionExpandListener(this);

        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Remove filter when user close filter
        clearSearchQuery();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true allows the search item to expand.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow behaves like the back button.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop whenever the activity leaves the foreground and start again in onResume.
        stopLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag is reset first, so another request code, a denial or a cancelled dialog (empty
        // arrays) all leave location off; the three calls below then apply whichever state
        // results.
        this.locationPermissionGranted = false;
        switch (requestCode) {
            case 99: { // this is the same code of Request Permission
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.locationPermissionGranted = true;
                } else {
                    Snackbar snack = Snackbar.make(this.coordinatorLayout,
                            "Sem a sua localização não é possivel determinar os pontos mais próximos",
                            Snackbar.LENGTH_LONG);
                    snack.show();
                }
                break;
            }
        }

        updateMyLocationEnabled();
        moveCameraToLocation();
        startLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setupBanner(R.id.banner);


        // Does nothing until permission is known, just as updateMyLocationEnabled does nothing
        // until the map exists.
        startLocationUpdates();

        updateMyLocationEnabled();

        checkConnectivity();
    }
}
