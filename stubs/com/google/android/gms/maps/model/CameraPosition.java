// Stand-in for com.google.android.gms.maps.model.CameraPosition of Google Maps (play-services-maps),
// which no registry serves: where the camera of a GoogleMap points and its zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
