// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of Google Maps
// (play-services-maps), which no registry serves: makes marker icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * The default pin in the given hue, 0 to 360 degrees.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0f || hue >= 360f) {
            throw new IllegalArgumentException("Hue must be in [0, 360).");
        }
        return new BitmapDescriptor(hue);
    }
}
