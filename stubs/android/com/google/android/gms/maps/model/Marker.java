/*
 * Stand-in for a Google Maps marker (Play services): the position and icon taken from the options
 * when the stand-in GoogleMap added it, which that map draws.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
