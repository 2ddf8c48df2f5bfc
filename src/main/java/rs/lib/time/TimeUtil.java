/*
 * Shifts UTC milliseconds by an offset in hours: 5.5 adds 19,800,000.
 */
package rs.lib.time;

public class TimeUtil {
    public static long toLocalTime(long utcMillis, float timeZoneHours) {
        return utcMillis + Math.round(timeZoneHours * 3600000d);
    }
}
