/*
 * Stand-in for Google Play services, which needs the Google Play services app on a device (map
 * renderer, fused location); only the members that MapsActivity calls.
 */
package com.google.android.gms.common.api;

/**
 * Names a Play services API that a client adds.
 */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
