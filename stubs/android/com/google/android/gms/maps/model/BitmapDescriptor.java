/*
 * Stand-in for a Google Maps marker image (Play services): an app drawable resource, loaded when
 * the stand-in GoogleMap draws the marker.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public Drawable loadDrawable(Context context) {
        return context.getDrawable(resourceId);
    }
}
