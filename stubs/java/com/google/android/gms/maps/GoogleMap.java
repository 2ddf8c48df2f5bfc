// Stand-in for the Google Maps SDK (needs Play services, absent here): renders nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.*;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<TileOverlay> overlays = new ArrayList<TileOverlay>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position != null ? update.position
                : new CameraPosition.Builder().target(camera.target).zoom(camera.zoom + update.zoomBy).build();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Ignores the options, unlike the SDK, so markers have no position or icon.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker();
        markers.add(marker);
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return new TileOverlay(this, options, overlays);
    }

    public void clear() {
        markers.clear();
        while (!overlays.isEmpty()) overlays.get(0).remove();
    }
}
