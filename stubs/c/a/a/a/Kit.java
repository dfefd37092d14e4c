// Stand-in for Fabric's Kit base class (io.fabric.sdk.android.Kit; not served by any registry).
// The app never names it; its obfuscated name is unknown, so the plain name is used.
package c.a.a.a;

/**
 * Base type of the kits handed to {@link d_2#a}. Has no behaviour.
 */
public abstract class Kit {
}
