// Stand-in for the Maps SDK: asks its provider for the tile under the camera.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;
import java.util.concurrent.ForkJoinPool;

public final class TileOverlay {
    private final GoogleMap map;
    private final TileProvider provider;
    private final List<TileOverlay> owner;
    private volatile boolean removed;

    public TileOverlay(GoogleMap map, TileOverlayOptions options, List<TileOverlay> owner) {
        this.map = map;
        provider = options.provider;
        this.owner = owner;
        owner.add(this);
        clearTileCache();
    }

    /**
     * Only the one tile under the camera target, at the truncated zoom, is requested and its
     * result dropped, while the Maps SDK refetches every visible tile.
     */
    public void clearTileCache() {
        if (removed) return;
        CameraPosition camera = map.getCameraPosition();
        final int zoom = (int) camera.zoom;
        double n = Math.pow(2, zoom);
        double lat = Math.toRadians(camera.target.latitude);
        final int x = (int) Math.floor((camera.target.longitude + 180) / 360 * n);
        final int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
        ForkJoinPool.commonPool().execute(new Runnable() {
            @Override
            public void run() {
                if (!removed) provider.getTile(x, y, zoom);
            }
        });
    }

    public void remove() {
        removed = true;
        owner.remove(this);
    }
}
