// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Maps (play-services-maps),
// which no registry serves: told once the map of a SupportMapFragment is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
