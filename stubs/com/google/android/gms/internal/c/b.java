package com.google.android.gms.internal.c;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the SDK's obfuscated polyline-delegate stub: a(binder) gives the polyline delegate
 * behind a binder of this process, or null.
 */
public abstract class b {
    public static p a(IBinder binder) {
        IInterface local = binder == null ? null : binder.queryLocalInterface(
                "com.google.android.gms.maps.model.internal.IPolylineDelegate");
        return local instanceof p ? (p) local : null;
    }
}
