/*
 * Stand-in for the Google Maps fragment (Play services), whose map tiles and renderer need Google's
 * servers these machines lack. It shows the plain map view of the stand-in GoogleMap and hands that
 * map to the callbacks on the main looper once the view exists.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        handOver();
        return map.getView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (map != null) {
            handOver();
        }
    }

    private void handOver() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                while (!waiting.isEmpty()) {
                    waiting.remove(0).onMapReady(map);
                }
            }
        });
    }
}
