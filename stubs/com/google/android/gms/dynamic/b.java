package com.google.android.gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the SDK's obfuscated object wrapper that the camera-update proxy in
 * com.google.android.gms.maps.a returns; b.a.a(binder) gives the wrapper behind a binder of this
 * process, or null.
 */
public interface b extends IInterface {
    abstract class a {
        public static b a(IBinder binder) {
            IInterface local = binder == null ? null
                    : binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return local instanceof b ? (b) local : null;
        }
    }
}
