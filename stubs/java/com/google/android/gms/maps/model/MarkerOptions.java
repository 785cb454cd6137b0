/* Stand-in for Google Maps' MarkerOptions (see GoogleMap). */
package com.google.android.gms.maps.model;

/**
 * Unlike Google Maps' MarkerOptions, this has no getters.
 */
public final class MarkerOptions {
    String title;
    BitmapDescriptor icon;
    LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
