// Stand-in for com.google.android.gms.maps.model.Marker of Google Maps (play-services-maps), which no
// registry serves: a marker on a GoogleMap, its visibility and info window kept as state. As on the
// real map, one info window at most is open, and hiding a marker closes its own.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final List<Marker> mapMarkers;
    private boolean visible = true;
    private boolean infoWindowShown = false;

    /**
     * mapMarkers is the list of every marker of the same map.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        if (options.position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = options.position;
        this.title = options.title;
        this.mapMarkers = mapMarkers;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Shows the title and snippet over the marker, closing any other marker's window.
     */
    public void showInfoWindow() {
        if (!visible) {
            return;
        }
        for (Marker other : mapMarkers) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
