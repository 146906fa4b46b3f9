package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric: there is no Fabric service here, so starting the kits does nothing.
 */
public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
