/*
 * Returns the current display size in pixels as a two-element array, width first, then height.
 */
package rs.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayMetricsUtil {
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
