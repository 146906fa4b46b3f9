/*
 * Declares a listener whose one callback receives a p value.
 */
package com.google.android.gms.maps.a;

import android.os.IInterface;

public interface y extends IInterface {
    void a(com.google.android.gms.internal.c.p polyline);
}
