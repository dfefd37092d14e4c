// Stand-in for Fabric (io.fabric.sdk.android.Fabric, obfuscated name as the app writes it;
// not served by any registry): starts nothing, reports nothing.
package c.a.a.a;

import android.content.Context;

/**
 * Fabric entry point. Only with(Context, Kit...) is used, as {@code a}.
 */
public final class d_2 {

    private d_2() {
    }

    /** Fabric.with(Context, Kit...): a no-op. */
    public static void a(Context context, Kit... kits) {
    }
}
