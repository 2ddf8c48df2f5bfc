/*
 * Pairs current and forecast weather for one location and gives both a back-reference to it, which
 * their requests carry.
 */
package yo.lib.model.location.weather;

import yo.lib.model.location.Location;

public class LocationWeather {
    public final CurrentWeather current = new CurrentWeather();
    public final ForecastWeather forecast = new ForecastWeather();

    public LocationWeather(Location location) {
        current.location = location;
        forecast.location = location;
    }
}
