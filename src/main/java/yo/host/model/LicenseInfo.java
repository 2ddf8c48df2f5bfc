/*
 * Mutable flag for whether the full version is unlocked; false until set.
 */
package yo.host.model;

public class LicenseInfo {
    private boolean fullVersion;

    public boolean isFullVersion() {
        return fullVersion;
    }

    public void setFullVersion(boolean fullVersion) {
        this.fullVersion = fullVersion;
    }
}
