/*
 * Current weather of one location; createRequest packs its location and provider id into a request
 * marked as current.
 */
package yo.lib.model.location.weather;

import yo.lib.model.location.Location;
import yo.lib.model.weather.model.Weather;

public class CurrentWeather {
    public Weather weather = new Weather();
    Location location;
    String providerId;

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public WeatherRequest createRequest() {
        return new WeatherRequest(location, providerId, true);
    }
}
