/*
 * Holds one global flag telling whether the device counts as a tablet.
 */
package rs.lib;

public class DeviceProfile {
    public static boolean isTablet = false;
}
