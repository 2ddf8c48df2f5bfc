/*
 * One radar frame: its time, used in tile URLs, and whether it is live.
 */
package yo.radar.tile;

public class Tile {
    private final long time;
    public boolean live;

    public Tile(long time, boolean live) {
        this.time = time;
        this.live = live;
    }

    public long getTime() {
        return time;
    }
}
