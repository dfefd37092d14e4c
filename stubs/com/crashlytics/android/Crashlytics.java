// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics; not served by any registry):
// collects and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Crashlytics kit. Only the constructor and setString(String, String) are used.
 */
public class Crashlytics extends Kit {

    public Crashlytics() {
    }

    /** A no-op. */
    public static void setString(String key, String value) {
    }
}
