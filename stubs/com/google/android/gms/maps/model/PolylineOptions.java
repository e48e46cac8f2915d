/*
 * Stand-in for Google Maps' PolylineOptions (Google Maps is not served here): the points, width
 * and colour of a line.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {
    public final List<LatLng> points = new ArrayList<>();
    public float width = 10.0F;
    public int color = 0xff000000;

    public PolylineOptions add(LatLng... latLngs) {
        Collections.addAll(points, latLngs);
        return this;
    }

    /** Sets the width in pixels. */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /** Sets the ARGB colour. */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
