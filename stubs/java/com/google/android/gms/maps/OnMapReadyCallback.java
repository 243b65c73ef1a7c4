// Stand-in for play-services-maps' OnMapReadyCallback (the real package never delivers a map here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
