// Stand-in for the Maps SDK.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
