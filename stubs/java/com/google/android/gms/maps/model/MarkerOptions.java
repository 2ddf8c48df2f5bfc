// Stand-in for the Maps SDK.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    /**
     * Every setter here ignores its argument.
     */
    public MarkerOptions alpha(float alpha) {
        return this;
    }

    public MarkerOptions position(LatLng latLng) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        return this;
    }
}
