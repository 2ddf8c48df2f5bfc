/*
 * Singleton that builds frame-list and tile URLs from a base URL and a fixed query naming the
 * network and provider; init must be called before either getter.
 */
package yo.radar.tile;

import yo.radar.tile.utils.WeatherServiceUtils;

public class TileServerConfig {
    private static final TileServerConfig instance = new TileServerConfig();

    private String baseUrl;
    private String query;

    public static TileServerConfig getInstance() {
        return instance;
    }

    public void init(String baseUrl, String networkId, String contentProviderId) {
        this.baseUrl = baseUrl;
        query = "network=" + networkId + "&provider=" + contentProviderId;
    }

    public String getFramesUrl(RequestApi api, WeatherServiceUtils.LocationCategory category) {
        return baseUrl + "/frames?api=" + api.name() + "&category=" + category.getId() + "&" + query;
    }

    public String getTileUrl(RequestApi api, long time, int zoom, int x, int y) {
        // For time 1000, zoom 3, x 2 and y 5 the path is /tile/<api name>/1000/3/2/5.png, followed
        // by the query.
        return baseUrl + "/tile/" + api.name() + "/" + time + "/" + zoom + "/" + x + "/" + y + ".png?" + query;
    }
}
