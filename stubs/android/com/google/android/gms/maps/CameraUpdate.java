/*
 * Stand-in for a Google Maps camera change (Play services): either a whole new camera position or
 * a new target that keeps the zoom. The stand-in GoogleMap applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;

    CameraUpdate(CameraPosition position, LatLng target) {
        this.position = position;
        this.target = target;
    }

    CameraPosition applyTo(CameraPosition current) {
        return position != null ? position : CameraPosition.fromLatLngZoom(target, current.zoom);
    }
}
