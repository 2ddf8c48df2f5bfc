/*
 * Radar logging: debug messages are formatted and written only when enabled, errors always.
 */
package yo.radar.log;

import android.util.Log;

public class RadarLog {
    public static boolean enabled = false;

    public static void debug(String tag, String format, Object... args) {
        if (enabled) Log.d(tag, String.format(format, args));
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
