/*
 * Forecast points of one location; createRequest packs its location and provider id into a request
 * not marked as current, so the loader replaces the point list.
 */
package yo.lib.model.location.weather;

import java.util.ArrayList;
import java.util.List;

import yo.lib.model.location.Location;

public class ForecastWeather {
    public List<WeatherPoint> forecastPoints = new ArrayList<>();
    Location location;
    String providerId;

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public WeatherRequest createRequest() {
        return new WeatherRequest(location, providerId, false);
    }
}
