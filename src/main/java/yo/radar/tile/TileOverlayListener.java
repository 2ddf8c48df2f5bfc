/*
 * Callbacks from the controller when the frame list changes or a frame is shown.
 */
package yo.radar.tile;

public interface TileOverlayListener {
    void onTilesChanged();

    void onTileSelected(Tile tile, int index, int progress);
}
