/*
 * Holds the app-wide license state and location manager, both created once with the model and
 * never replaced.
 */
package yo.host.model;

import yo.lib.model.location.LocationManager;

public class HostModel {
    private final LicenseInfo licenseInfo = new LicenseInfo();
    private final LocationManager locationManager = new LocationManager();

    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }
}
