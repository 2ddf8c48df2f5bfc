/*
 * Builds the request URL from a string resource plus the location id and provider, fetches the
 * body on a new thread and posts it to a main-thread Handler, where onLoaded parses it and writes
 * the result. Every network failure arrives there as a null body, so each outcome ends in one
 * finish call on the main thread. RsSystem must hold a context before start, because the URL
 * resource is read from it.
 */
package yo.lib.model.weather;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import rs.lib.RsSystem;
import rs.lib.task.Task;
import yo.app.R;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.location.weather.WeatherRequest;
import yo.lib.model.weather.model.Weather;

/**
 * Loads the weather of a location from the weather server on a background thread and puts it
 * into the location on the main thread.
 */
public class WeatherLoadTask extends Task {
    private final WeatherRequest request;

    public WeatherLoadTask(WeatherRequest request) {
        this.request = request;
    }

    @Override
    protected void doStart() {
        final String url = RsSystem.getInstance().getContext().getString(R.string.weather_server_url)
                + "?location=" + request.location.getId() + "&provider=" + request.providerId;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String body = null;
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                    // Any other status, or any exception, leaves body null, which onLoaded treats
                    // as failure.
                    if (http.getResponseCode() == 200) {
                        // The \A delimiter makes Scanner return the whole stream as one token.
                        body = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    }
                } catch (Exception e) {
                }
                final String answer = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(answer);
                    }
                });
            }
        }.start();
    }

    private void onLoaded(String body) {
        // A cancelled load, or one for a location disposed meanwhile, writes nothing.
        if (isCancelled() || body == null || request.location.isDisposed()) {
            finish(false);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            JSONArray array = json.getJSONArray("points");
            List<WeatherPoint> points = new ArrayList<>();
            // Starts as the location's existing current weather, so that weather is kept when no
            // point covers now.
            Weather current = request.location.weather.current.weather;
            long now = System.currentTimeMillis();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                WeatherPoint point = new WeatherPoint(item.getLong("start"), item.getLong("end"));
                point.getWeather().sky.precipitation.mode = item.getString("precip");
                points.add(point);
                // A point covers now when start <= now < end; with points 0–1000 and 1000–2000 and
                // now at 1000, the second wins, and among overlapping points the last in the list
                // wins.
                if (point.getStart() <= now && now < point.getEnd()) current = point.getWeather();
            }
            // Everything is parsed before anything is written, so a missing field writes nothing;
            // the time zone is written for both kinds of request.
            request.location.getInfo().setTimeZone((float) json.getDouble("timezone"));
            // A current request replaces only the current weather; a forecast request replaces the
            // whole point list with the new list.
            if (request.current) request.location.weather.current.weather = current;
            else request.location.weather.forecast.forecastPoints = points;
        } catch (Exception e) {
            finish(false);
            return;
        }
        finish(true);
    }
}
