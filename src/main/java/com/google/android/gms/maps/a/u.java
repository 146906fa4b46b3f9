/*
 * Dispatches incoming calls by code: codes 1, 2 and 3 each read a strong binder from data, wrap it
 * with n.a and pass it to a, b or c in that order. Subclasses supply those three callbacks.
 */
package com.google.android.gms.maps.a;

import android.os.Parcel;

public abstract class u extends com.google.android.gms.internal.c.d implements t {
    public u() {
        super("com.google.android.gms.maps.internal.IOnMarkerDragListener");
    }

    @Override
    protected final boolean a(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                a(com.google.android.gms.internal.c.n.a(data.readStrongBinder()));
                break;
            case 2:
                b(com.google.android.gms.internal.c.n.a(data.readStrongBinder()));
                break;
            case 3:
                c(com.google.android.gms.internal.c.n.a(data.readStrongBinder()));
                break;
            default:
                // Unknown codes return false before anything is written to reply.
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
