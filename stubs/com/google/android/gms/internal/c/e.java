package com.google.android.gms.internal.c;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the SDK's obfuscated parcel helper used by the binder classes in
 * com.google.android.gms.maps.a: writes a value into a parcel, and reads one back with a creator.
 */
public final class e {
    private e() {
    }

    public static void a(Parcel parcel, Object value) {
        parcel.writeValue(value);
    }

    public static <T> T a(Parcel parcel, Parcelable.Creator<T> creator) {
        return creator.createFromParcel(parcel);
    }
}
