/*
 * Stand-in for Google Play services, which needs the Google Play services app on a device (map
 * renderer, fused location); only the members that MapsActivity calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where the camera is to go.
 */
public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
