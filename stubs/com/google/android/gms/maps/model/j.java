package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the SDK's obfuscated parcelable point-of-interest type that the POI-click binder
 * stub in com.google.android.gms.maps.a reads. It only supplies the CREATOR that stub names.
 */
public final class j {
    public static final Parcelable.Creator<j> CREATOR = new Parcelable.Creator<j>() {
        @Override
        public j createFromParcel(Parcel source) {
            return new j();
        }

        @Override
        public j[] newArray(int size) {
            return new j[size];
        }
    };
}
