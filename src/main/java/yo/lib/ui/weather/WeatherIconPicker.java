/*
 * Maps precipitation to an icon index: rain 2, snow 3, otherwise 1 at night and 0 by day.
 */
package yo.lib.ui.weather;

import yo.lib.model.weather.model.Weather;

public class WeatherIconPicker {
    public int pickForDayTime(Weather weather, boolean night) {
        String mode = weather.sky.precipitation.mode;
        return "rain".equals(mode) ? 2 : "snow".equals(mode) ? 3 : night ? 1 : 0;
    }
}
