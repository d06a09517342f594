// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Maps
// (play-services-maps), which no registry serves: a marker icon, here only the hue of the default pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
