/*
 * Declares a listener whose one callback receives a j value.
 */
package com.google.android.gms.maps.a;

import android.os.IInterface;

public interface w extends IInterface {
    void a(com.google.android.gms.maps.model.j poi);
}
