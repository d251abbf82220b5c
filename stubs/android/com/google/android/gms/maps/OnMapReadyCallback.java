/*
 * Stand-in for the Google Maps ready callback (Play services): MapFragment hands its GoogleMap
 * stand-in here once the map view exists.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
