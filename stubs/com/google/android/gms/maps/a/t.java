package com.google.android.gms.maps.a;

import android.os.IInterface;

/**
 * Stand-in for the SDK's obfuscated marker-drag listener interface, which u implements: a, b and
 * c are drag start, drag and drag end.
 */
public interface t extends IInterface {
    void a(com.google.android.gms.internal.c.n marker);

    void b(com.google.android.gms.internal.c.n marker);

    void c(com.google.android.gms.internal.c.n marker);
}
