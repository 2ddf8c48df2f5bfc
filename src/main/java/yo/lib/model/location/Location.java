/*
 * A location whose id is set after construction; its info is kept by the manager under the current
 * id, and its weather object is created with it.
 */
package yo.lib.model.location;

import yo.lib.model.location.weather.LocationWeather;

public class Location {
    public final LocationWeather weather = new LocationWeather(this);
    private final LocationManager manager;
    private String id;
    private boolean disposed;

    public Location(LocationManager manager, String clientId) {
        this.manager = manager;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocationInfo getInfo() {
        // Each call asks the manager, so changing the id switches to another info object, created
        // on first use.
        return manager.getInfo(id);
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
    }
}
