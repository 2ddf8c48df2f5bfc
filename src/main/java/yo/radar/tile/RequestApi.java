/*
 * Selects which server API frames and tiles come from; its name goes into the URLs.
 */
package yo.radar.tile;

public enum RequestApi {
    NWS_RADAR, FORECA_PRECIP_FORECAST
}
