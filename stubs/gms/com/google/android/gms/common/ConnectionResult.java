/*
 * Stand-in for Google Play services, which needs the Google Play services app on a device (map
 * renderer, fused location); only the members that MapsActivity calls.
 */
package com.google.android.gms.common;

/**
 * Why a connection failed; this stand-in never fails to connect.
 */
public final class ConnectionResult {
}
