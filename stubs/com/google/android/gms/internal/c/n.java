package com.google.android.gms.internal.c;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the SDK's obfuscated marker delegate, the type the marker-drag listener in
 * com.google.android.gms.maps.a receives: a(binder) gives the delegate behind a binder of this
 * process, or null.
 */
public interface n extends IInterface {
    static n a(IBinder binder) {
        IInterface local = binder == null ? null : binder.queryLocalInterface(
                "com.google.android.gms.maps.model.internal.IMarkerDelegate");
        return local instanceof n ? (n) local : null;
    }
}
