/*
 * Each test opens the recharge points screen and polls with TestSupport.waitFor, first until the
 * adapter has rows and then until the map fragment hands over its GoogleMap, since both can arrive
 * after setup returns. Rows and markers are matched by marker title equal to the point's name, so
 * no order of markers on the map is assumed. Location reaches the screen either straight through
 * POSAdapter.setLocation or, in the last test, through a shadow of LocationServices whose client
 * answers a fixed last location, with the screen opened from the intent MainActivity's navigation
 * menu starts.
 */
package com.synetix.onibus.campinas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.synetix.onibus.campinas.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.navigation.NavigationView;
import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.adapter.POSAdapter;
import com.synetix.onibus.campinas.model.RechargePoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recharge points screen: the list read from raw "postos", its markers, the text filter, the
 * distance sort and the row/marker selection, with the maps stand-in as the map.
 */
@RunWith(RobolectricTestRunner.class)
public class POSActivityTest {

    /**
     * Replaced each time open builds a screen; the list, adapter and map fields below follow it.
     */
    private POSActivity activity;
    private ListView list;
    private POSAdapter adapter;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        // No location permission is granted: the screen asks for it and goes on without a fix.
        open(null);
    }

    /** Opens the screen with the given intent and waits for its points and its map. */
    private void open(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(POSActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.listView);
        adapter = (POSAdapter) list.getAdapter();
        // The points can land after setup returns, so this polls until rows exist.
        waitFor(() -> adapter.getCount() > 0);
        final GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> ready[0] = googleMap);
        waitFor(() -> ready[0] != null);
        map = ready[0];
    }

    /** The device: its fused location client answers the last location at once. */
    @Implements(LocationServices.class)
    public static class ShadowDeviceLocation {
        /**
         * Set by the test before the screen opens; static because the shadowed method is static.
         */
        static Location last;

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            // Every method returning a Task answers a finished one, getLastLocation with last and
            // every other with null; methods returning anything else give null.
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class},
                    (proxy, method, args) -> method.getReturnType() == Task.class
                            ? Tasks.forResult(method.getName().equals("getLastLocation") ? last : null) : null);
        }
    }

    private String rowText(int position, int viewId) {
        return ((TextView) adapter.getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    private Marker markerOf(RechargePoint point) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(point.getName())) return marker;
        }
        throw new AssertionError("no marker for " + point.getName());
    }

    @Test
    public void withoutFixListsEveryPointByNameAndCameraGoesToDefault() {
        // Ten points, each with one marker.
        assertEquals(10, list.getCount());
        assertEquals(10, map.getMarkers().size());
        for (int i = 0; i < list.getCount(); i++) {
            // Without a fix the distance label is empty.
            assertEquals("", rowText(i, R.id.list_distance));
            // Names must strictly ascend by String.compareTo, so two equal names would also fail.
            if (i > 0) assertTrue(rowText(i - 1, R.id.list_name).compareTo(rowText(i, R.id.list_name)) < 0);
            assertTrue(markerOf(adapter.getItem(i)).isVisible());
        }
        assertEquals("Banca Largo do Rosário", rowText(0, R.id.list_name));
        assertEquals("Centro", rowText(0, R.id.list_neighborhood));

        // The screen asked for location permission when it opened.
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Without a fix the camera rests on the default target at zoom 15.
        assertEquals(-22.9090325, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-47.0624005, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        // The my-location layer and its button stay off, as no permission was granted.
        assertFalse(map.isMyLocationEnabled());
        assertFalse(map.getUiSettings().isMyLocationButtonEnabled());
    }

    @Test
    public void withFixRowsCarryDistancesNearestFirst() {
        Location here = new Location("test");
        here.setLatitude(-22.9000);
        here.setLongitude(-47.0580);
        adapter.setLocation(here);

        // Below 1 km whole metres, below 10 km one decimal, then whole km; all truncated.
        List<String> distances = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            distances.add(rowText(i, R.id.list_distance));
        }
        // Truncation, not rounding: a 1.46 km distance shows as 1.4km and 12.9 km as 12km.
        assertEquals(Arrays.asList("629m", "632m", "1.4km", "2.0km", "2.3km", "2.8km", "7.7km", "8.6km",
                "9.2km", "12km"), distances);
        // The nearest point now comes first, replacing the order by name.
        assertEquals("Papelaria Cambuí", rowText(0, R.id.list_name));

        // Losing the fix clears the labels and goes back to the order by name.
        adapter.setLocation(null);
        assertEquals("", rowText(0, R.id.list_distance));
        assertEquals("Banca Largo do Rosário", rowText(0, R.id.list_name));
    }

    @Test
    public void typingNeighborhoodKeepsItsPointsAndHidesOtherMarkers() throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_pos_filter);
        // The filter is the toolbar's search action, which must be expanded before a query can be
        // set.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("barao", false);
        // The list updates after the query, so this polls for the two matching rows.
        waitFor(() -> list.getCount() == 2);

        for (int i = 0; i < 2; i++) assertEquals("Barão Geraldo", rowText(i, R.id.list_neighborhood));
        int shown = 0;
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible()) shown++;
        }
        assertEquals(2, shown);
        assertTrue(markerOf(adapter.getItem(0)).isVisible() && markerOf(adapter.getItem(1)).isVisible());

        // Closing the filter shows every point and marker again.
        item.collapseActionView();
        waitFor(() -> list.getCount() == 10);
        for (Marker marker : map.getMarkers()) assertTrue(marker.isVisible());
    }

    @Test
    public void tappingRowSelectsMarkerAndTappingMarkerSelectsRow() {
        RechargePoint point = adapter.getItem(3);
        // Tapping row 3 opens that point's info window and centers the camera exactly on its
        // coordinates.
        list.performItemClick(adapter.getView(3, null, list), 3, 3);
        Marker marker = markerOf(point);
        assertTrue(marker.isInfoWindowShown());
        assertEquals(point.getLatitude(), map.getCameraPosition().target.latitude, 0);
        assertEquals(point.getLongitude(), map.getCameraPosition().target.longitude, 0);

        // The list starts at the top; tapping the marker of row 8 must scroll it so row 8 is in
        // view.
        assertEquals(0, list.getFirstVisiblePosition());
        map.handleMarkerClick(markerOf(adapter.getItem(8)));
        // Idling runs the scroll the marker click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() <= 8 && 8 <= list.getLastVisiblePosition());
        assertTrue(list.getFirstVisiblePosition() > 0);
    }

    @Test
    @Config(shadows = ShadowDeviceLocation.class)
    public void deviceLocationAnsweringBeforeTheMapMovesCameraThereOnceReady() throws Exception {
        // The device answers this fix at once, before the map is ready; the camera must still end
        // there once the map arrives.
        ShadowDeviceLocation.last = new Location("fused");
        ShadowDeviceLocation.last.setLatitude(-22.9000);
        ShadowDeviceLocation.last.setLongitude(-47.0580);
        // Granting fine location lets the screen ask the fused client instead of requesting
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pos, 0);
        // The screen opens from the intent the main screen's navigation item started.
        open(shadowOf(main).getNextStartedActivity());
        assertEquals(-22.9000, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-47.0580, map.getCameraPosition().target.longitude, 1e-9);
        assertTrue(map.isMyLocationEnabled());
        // The same fix as the adapter test gives the same nearest 629m and farthest 12km rows.
        assertEquals("629m", rowText(0, R.id.list_distance));
        assertEquals("Papelaria Cambuí", rowText(0, R.id.list_name));
        assertEquals("12km", rowText(9, R.id.list_distance));
    }
}
