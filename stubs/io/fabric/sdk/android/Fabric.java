// Stand-in for Fabric (io.fabric.sdk.android.Fabric; not served by any registry): starts nothing,
// reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Fabric entry point. Only with(Context, Kit...) is used.
 */
public final class Fabric {

    private Fabric() {
    }

    /** A no-op. */
    public static void with(Context context, Kit... kits) {
    }
}
