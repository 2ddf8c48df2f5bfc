/*
 * Reads the platform's navigation bar width dimension in pixels, returning 0 when the platform
 * defines no such resource.
 */
package rs.lib.util;

import android.content.Context;
import android.content.res.Resources;

public class SystemBarUtil {
    public static int getNavigationBarWidth(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_width", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
