/*
 * Stand-in for Google Maps' GoogleMap (Google Maps is not served here): it draws nothing and keeps the polylines and camera moves it is given.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public final List<PolylineOptions> polylines = new ArrayList<>();
    public final List<CameraUpdate> cameraMoves = new ArrayList<>();
    public LatLng target;
    public float zoom;
    public int mapType;
    public boolean myLocationEnabled;
    OnMyLocationChangeListener myLocationListener;
    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    /** Sets the map type. */
    public void setMapType(int type) {
        mapType = type;
    }

    /** Returns the map's UI settings. */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Turns the my-location layer on or off. */
    public void setMyLocationEnabled(boolean enabled) {
        // There is no permission check here; the real map throws SecurityException when location
        // permission is not granted.
        myLocationEnabled = enabled;
    }

    /** Moves the camera. */
    public void moveCamera(CameraUpdate update) {
        cameraMoves.add(update);
        if (update.target != null) target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
    }

    /** Animates the camera; with no tiles to show this is a move. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        // The listener is only kept here and never called, unlike the real map, which calls it on
        // each my-location change.
        myLocationListener = listener;
    }
}
