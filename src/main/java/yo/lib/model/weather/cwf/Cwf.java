/*
 * Ranks precipitation modes: snow 2, rain 1, anything else, null included, 0.
 */
package yo.lib.model.weather.cwf;

public class Cwf {
    public static int getPrecipPriority(String mode) {
        return "snow".equals(mode) ? 2 : "rain".equals(mode) ? 1 : 0;
    }
}
