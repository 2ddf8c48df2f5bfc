/*
 * Location categories with the ids sent in the frames URL; fromId maps "world" to WORLD and
 * anything else, null included, to UNITED_STATES.
 */
package yo.radar.tile.utils;

public class WeatherServiceUtils {
    public enum LocationCategory {
        UNITED_STATES("us"), WORLD("world");

        private final String id;

        LocationCategory(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public static LocationCategory fromId(String id) {
            return WORLD.id.equals(id) ? WORLD : UNITED_STATES;
        }
    }
}
