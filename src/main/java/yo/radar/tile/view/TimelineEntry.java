/*
 * One timeline step: the label shown for it, whether it is live, and its time in milliseconds.
 */
package yo.radar.tile.view;

public class TimelineEntry {
    public final String label;
    public final boolean live;
    public final long time;

    public TimelineEntry(String label, boolean live, long time, float position) {
        this.label = label;
        this.live = live;
        this.time = time;
    }
}
