/*
 * Weather model nesting sky and precipitation; mode defaults to "no" and is compared elsewhere
 * with "rain" and "snow".
 */
package yo.lib.model.weather.model;

public class Weather {
    public final Sky sky = new Sky();

    public static class Sky {
        public final Precipitation precipitation = new Precipitation();
    }

    public static class Precipitation {
        public String mode = "no";
    }
}
