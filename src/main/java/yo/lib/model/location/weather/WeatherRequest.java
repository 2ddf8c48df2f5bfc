/*
 * Immutable description of one weather load: which location, which provider, and whether to fill
 * the current weather or the forecast.
 */
package yo.lib.model.location.weather;

import yo.lib.model.location.Location;

public class WeatherRequest {
    public final Location location;
    public final String providerId;
    public final boolean current;

    WeatherRequest(Location location, String providerId, boolean current) {
        this.location = location;
        this.providerId = providerId;
        this.current = current;
    }
}
