/*
 * Holds a location's time zone value, zero until set.
 */
package yo.lib.model.location;

public class LocationInfo {
    private float timeZone;

    public float getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(float timeZone) {
        this.timeZone = timeZone;
    }
}
