/*
 * Stand-in for the Google Maps marker options (Play services): where a marker goes and which icon
 * it shows. GoogleMap.addMarker copies them into a Marker, so the options can be reused.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
