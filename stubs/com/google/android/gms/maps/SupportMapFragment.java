package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Stand-in for the Google Maps SDK's SupportMapFragment: its view is a plain FrameLayout in a
 * light map colour, and it owns one GoogleMap, made with its first view. getMapAsync hands that
 * map to the callback on the main looper once the view exists.
 */
public class SupportMapFragment extends Fragment {
    private static final int MAP_BACKGROUND = 0xFFF2EFE9;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND);
        if (map == null)
            map = new GoogleMap(view);
        else
            map.view = view;
        for (OnMapReadyCallback callback : waiting)
            deliver(callback);
        waiting.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null)
            waiting.add(callback);
        else
            deliver(callback);
    }

    private void deliver(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }
}
