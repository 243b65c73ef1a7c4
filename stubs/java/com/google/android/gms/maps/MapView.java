// Stand-in for play-services-maps' MapView (the real package never delivers a map here): a plain
// FrameLayout with a map-coloured background that hands its stand-in GoogleMap to getMapAsync on the
// main looper, follows the lifecycle calls forwarded to it and saves the camera position.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String LAT = "camera_lat", LNG = "camera_lng", ZOOM = "camera_zoom";

    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E4DA);
        map = new GoogleMap(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(LAT)) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble(LAT),
                    savedInstanceState.getDouble(LNG)), savedInstanceState.getFloat(ZOOM)));
        }
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onResume() {
        map.setResumed(true);
    }

    public void onPause() {
        map.setResumed(false);
    }

    public void onDestroy() {
        map.setResumed(false);
    }

    /** Nothing to free: the stand-in holds no tiles. */
    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDouble(LAT, camera.target.latitude);
        outState.putDouble(LNG, camera.target.longitude);
        outState.putFloat(ZOOM, camera.zoom);
    }
}
