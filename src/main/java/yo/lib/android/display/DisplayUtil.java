/*
 * Converts density-independent pixels to pixels; at density 2.0, 9.5 dp gives 19.0, rounded 19.
 */
package yo.lib.android.display;

import android.content.Context;

public class DisplayUtil {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPxRounded(Context context, float dp) {
        return Math.round(dpToPx(context, dp));
    }
}
