/*
 * One cell's icon drawable and whether it is highlighted as live.
 */
package yo.radar.tile.view;

import yo.widget.WeatherIconResources;

public class WeatherCell {
    public int iconRes = WeatherIconResources.getFirstIconId("shape");
    public boolean live;
}
