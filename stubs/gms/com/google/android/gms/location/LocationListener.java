/*
 * Stand-in for Google Play services, which needs the Google Play services app on a device (map
 * renderer, fused location); only the members that MapsActivity calls.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
