// Stand-in for the Maps SDK.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Does nothing here.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
