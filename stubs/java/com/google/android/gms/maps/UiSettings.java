/* Stand-in for Google Maps' UiSettings (see GoogleMap): it keeps which map controls are on. */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled, tiltGesturesEnabled, compassEnabled, zoomControlsEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
