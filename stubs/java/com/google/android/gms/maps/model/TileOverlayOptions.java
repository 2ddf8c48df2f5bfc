// Stand-in for the Maps SDK.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider provider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.provider = tileProvider;
        return this;
    }
}
