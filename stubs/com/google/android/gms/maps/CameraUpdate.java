package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for the Google Maps SDK's CameraUpdate: a change that GoogleMap.moveCamera applies to
 * the current camera, given the map view's size in pixels.
 */
public final class CameraUpdate {
    interface Change {
        CameraPosition applyTo(CameraPosition camera, int width, int height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
