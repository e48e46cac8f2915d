/*
 * Stand-in for Google Maps' CameraUpdate (Google Maps is not served here): a target and a zoom,
 * either of which may be left unchanged (null, NaN).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
