// Stand-in for Fabric's Kit base class (io.fabric.sdk.android.Kit; not served by any registry).
package io.fabric.sdk.android;

/**
 * Base type of the kits handed to {@link Fabric#with}. Has no behaviour.
 */
public abstract class Kit {
}
