/*
 * Holds the common prefix string for radar log tags.
 */
package yo.radar.log;

public class RadarTags {
    public static final String PREFIX = "Radar";
}
