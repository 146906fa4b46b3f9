package com.google.android.gms.internal.c;

import android.os.Binder;
import android.os.Parcel;

/**
 * Stand-in for the SDK's obfuscated base of binder stubs, which the listener stubs in
 * com.google.android.gms.maps.a extend: a Binder under the given interface descriptor whose
 * subclasses handle a transaction in a(...).
 */
public abstract class d extends Binder {
    protected d(String descriptor) {
        attachInterface(null, descriptor);
    }

    protected abstract boolean a(int code, Parcel data, Parcel reply, int flags);
}
