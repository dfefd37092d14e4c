// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, obfuscated name as the app
// writes it; not served by any registry): collects and sends nothing.
package com.a.a;

import c.a.a.a.Kit;

/**
 * Crashlytics kit. Only the constructor and setString(String, String), as {@code a}, are used.
 */
public class b_2 extends Kit {

    public b_2() {
    }

    /** Crashlytics.setString(key, value): a no-op. */
    public static void a(String key, String value) {
    }
}
