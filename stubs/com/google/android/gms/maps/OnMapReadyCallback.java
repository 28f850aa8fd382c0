// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps SDK; served versions need androidx fragments).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
