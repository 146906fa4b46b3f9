/*
 * Accepts only call code 1: it reads a j from data through e.a with j.CREATOR, hands it to a, and
 * writes a no-exception reply; any other code returns false.
 */
package com.google.android.gms.maps.a;

import android.os.Parcel;

public abstract class x extends com.google.android.gms.internal.c.d implements w {
    public x() {
        super("com.google.android.gms.maps.internal.IOnPoiClickListener");
    }

    @Override
    protected final boolean a(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        a(com.google.android.gms.internal.c.e.a(data, com.google.android.gms.maps.model.j.CREATOR));
        reply.writeNoException();
        return true;
    }
}
