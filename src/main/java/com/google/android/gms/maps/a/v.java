/*
 * Sends camera-update requests by call code and returns the binder-backed result of each. Every
 * method takes a fresh Parcel from A_(), writes its arguments, sends it with a(code, data), reads
 * one strong binder from the reply and turns it into a b through b.a.a, then recycles the reply.
 */
package com.google.android.gms.maps.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class v extends com.google.android.gms.internal.c.a implements a {
    v(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final com.google.android.gms.dynamic.b a(CameraPosition cameraPosition) throws RemoteException {
        Parcel data = A_();
        com.google.android.gms.internal.c.e.a(data, cameraPosition);
        // Code 7 carries a CameraPosition; this code and the codes 8, 10, 2 and 1 used below must
        // match what the receiving side expects for each call.
        Parcel reply = a(7, data);
        com.google.android.gms.dynamic.b result = com.google.android.gms.dynamic.b.a.a(reply.readStrongBinder());
        // The binder is read before recycle, because the reply Parcel must not be read after it is
        // recycled.
        reply.recycle();
        return result;
    }

    @Override
    public final com.google.android.gms.dynamic.b a(LatLng latLng) throws RemoteException {
        Parcel data = A_();
        com.google.android.gms.internal.c.e.a(data, latLng);
        Parcel reply = a(8, data);
        com.google.android.gms.dynamic.b result = com.google.android.gms.dynamic.b.a.a(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final com.google.android.gms.dynamic.b a(LatLngBounds latLngBounds, int i) throws RemoteException {
        Parcel data = A_();
        com.google.android.gms.internal.c.e.a(data, latLngBounds);
        // The int is written after the bounds, so the receiving side must read them in that order.
        data.writeInt(i);
        Parcel reply = a(10, data);
        com.google.android.gms.dynamic.b result = com.google.android.gms.dynamic.b.a.a(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final com.google.android.gms.dynamic.b b() throws RemoteException {
        // With no arguments, the Parcel from A_() is sent as it comes.
        Parcel reply = a(2, A_());
        com.google.android.gms.dynamic.b result = com.google.android.gms.dynamic.b.a.a(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final com.google.android.gms.dynamic.b y_() throws RemoteException {
        Parcel reply = a(1, A_());
        com.google.android.gms.dynamic.b result = com.google.android.gms.dynamic.b.a.a(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
