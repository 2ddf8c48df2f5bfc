/*
 * Weather for a span from start to end; WeatherLoadTask treats start as inclusive and end as
 * exclusive when picking the current point.
 */
package yo.lib.model.location.weather;

import yo.lib.model.weather.model.Weather;

public class WeatherPoint {
    private final long start, end;
    private final Weather weather = new Weather();

    public WeatherPoint(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public Weather getWeather() {
        return weather;
    }
}
