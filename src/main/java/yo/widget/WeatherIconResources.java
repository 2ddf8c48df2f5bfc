/*
 * Gives the first drawable id of an icon set; it returns weather_shape_0 whatever set is named.
 */
package yo.widget;

import yo.app.R;

public class WeatherIconResources {
    // The icons of a set have consecutive ids (drawables get ids in the order of their names), so
    // an icon's index is added to the id of the set's first icon.
    public static int getFirstIconId(String set) {
        return R.drawable.weather_shape_0;
    }
}
