/*
 * Stand-in for the Google Maps map (Play services), a renderer that needs Google's tile servers
 * these machines lack. It keeps a camera and markers and shows them on a plain view: a solid
 * background with each marker's icon drawn at its place (Mercator scale at the camera's latitude,
 * 256 dp for the world at zoom 0). A tap on the view is a map click at the point under the finger.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final PlainMapView view;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private OnMapClickListener onMapClickListener;

    GoogleMap(Context context) {
        view = new PlainMapView(context);
    }

    View getView() {
        return view;
    }

    /** The plain view draws no buildings, so there are no indoor maps to switch. */
    public void setIndoorEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        view.invalidate();
    }

    /** Goes straight to the new camera; the plain view has nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    private class PlainMapView extends View {

        private float downX;
        private float downY;

        PlainMapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xC8, 0xE0, 0xC0));
        }

        private double longitudePerPixel() {
            return 360 / (256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom));
        }

        private double latitudePerPixel() {
            return longitudePerPixel() * Math.cos(Math.toRadians(camera.target.latitude));
        }

        private LatLng pointAt(float x, float y) {
            return new LatLng(camera.target.latitude - (y - getHeight() / 2f) * latitudePerPixel(),
                    camera.target.longitude + (x - getWidth() / 2f) * longitudePerPixel());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Marker marker : markers) {
                LatLng position = marker.getPosition();
                int x = (int) Math.round(getWidth() / 2f + (position.longitude - camera.target.longitude) / longitudePerPixel());
                int y = (int) Math.round(getHeight() / 2f - (position.latitude - camera.target.latitude) / latitudePerPixel());
                // The icon stands on the point with the middle of its bottom edge.
                Drawable icon = marker.getIcon().loadDrawable(getContext());
                int width = icon.getIntrinsicWidth();
                icon.setBounds(x - width / 2, y - icon.getIntrinsicHeight(), x - width / 2 + width, y);
                icon.draw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // A tap, not a drag: the finger stayed within the touch slop.
                boolean tap = Math.hypot(event.getX() - downX, event.getY() - downY)
                        <= ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (tap && onMapClickListener != null) {
                    onMapClickListener.onMapClick(pointAt(event.getX(), event.getY()));
                }
            }
            return true;
        }
    }
}
