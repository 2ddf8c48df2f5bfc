// Stand-in for the Maps SDK.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double lat, double lng) {
        // No clamping or wrapping, unlike the SDK.
        latitude = lat;
        longitude = lng;
    }
}
