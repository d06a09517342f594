// Stand-in for com.google.android.gms.maps.GoogleMap of Google Maps (play-services-maps), which no
// registry serves. Nothing is drawn: the camera, the markers and the settings are kept as state that
// the calls change. With no screen to tap, two members the real class lacks stand for what a user
// sees and does: getMarkers (the markers added) and handleMarkerClick (a tap on a marker: the listener,
// then, unless it consumed the tap, the default behaviour: camera to the marker, its info window shown).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled = false;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * What a tap on a shown marker does; a hidden marker takes no taps.
     */
    public void handleMarkerClick(Marker marker) {
        if (!marker.isVisible()) {
            return;
        }
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
        marker.showInfoWindow();
    }
}
