/*
 * Accepts only call code 1, wrapping a strong binder from data with b.a before passing it to a;
 * other codes return false and leave reply untouched.
 */
package com.google.android.gms.maps.a;

import android.os.Parcel;

public abstract class z extends com.google.android.gms.internal.c.d implements y {
    public z() {
        super("com.google.android.gms.maps.internal.IOnPolylineClickListener");
    }

    @Override
    protected final boolean a(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        a(com.google.android.gms.internal.c.b.a(data.readStrongBinder()));
        reply.writeNoException();
        return true;
    }
}
