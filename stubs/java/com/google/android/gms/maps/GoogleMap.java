// Stand-in for play-services-maps' GoogleMap (the real package never delivers a map here): keeps the
// markers and the camera position, and with my-location enabled (while its MapView is resumed) takes
// fixes from Android's LocationManager (last known, then updates of every enabled provider), shown by
// getMyLocation() and passed to the OnMyLocationChangeListener.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationListener locationListener = this::onLocation;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private boolean myLocationEnabled, resumed;
    private Location myLocation;
    private OnMyLocationChangeListener myLocationChangeListener;

    GoogleMap(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Needs the location permission, as the real one does (SecurityException otherwise). */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        listen();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The latest fix, or null before the first one or with my-location off. */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    void setResumed(boolean resumed) {
        this.resumed = resumed;
        listen();
    }

    private void listen() {
        locationManager.removeUpdates(locationListener);
        if (!myLocationEnabled || !resumed) return;
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
        }
        if (last != null) {
            Location fix = last;
            handler.post(() -> onLocation(fix)); // after the caller has set its listener, as a real fix comes
        }
    }

    private void onLocation(Location location) {
        if (!myLocationEnabled || !resumed) return;
        myLocation = location;
        if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
    }
}
