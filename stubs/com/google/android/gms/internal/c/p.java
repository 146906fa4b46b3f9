package com.google.android.gms.internal.c;

import android.os.IInterface;

/**
 * Stand-in for the SDK's obfuscated polyline delegate, the type the polyline-click listener in
 * com.google.android.gms.maps.a receives.
 */
public interface p extends IInterface {
}
