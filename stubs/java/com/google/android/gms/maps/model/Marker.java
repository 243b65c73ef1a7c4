// Stand-in for play-services-maps' Marker (the real package never delivers a map here): a marker
// the stand-in GoogleMap holds.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
}
