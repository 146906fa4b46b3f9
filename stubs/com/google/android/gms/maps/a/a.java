package com.google.android.gms.maps.a;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the SDK's obfuscated camera-update-factory delegate, which v implements: y_() and
 * b() zoom in and out, the a(...) overloads move to a camera position, a point or bounds.
 */
public interface a {
    com.google.android.gms.dynamic.b a(CameraPosition cameraPosition) throws RemoteException;

    com.google.android.gms.dynamic.b a(LatLng latLng) throws RemoteException;

    com.google.android.gms.dynamic.b a(LatLngBounds latLngBounds, int padding)
            throws RemoteException;

    com.google.android.gms.dynamic.b b() throws RemoteException;

    com.google.android.gms.dynamic.b y_() throws RemoteException;
}
