/*
 * Keeps global debug switches and writes debug messages to the Android log under one fixed tag.
 */
package rs.lib;

import android.util.Log;

public class RsDebug {
    // A debug build switches these on; a release build leaves them off.
    public static boolean enabled = false;
    public static boolean strict = false;

    public static void log(String message) {
        Log.d("rs", message);
    }
}
