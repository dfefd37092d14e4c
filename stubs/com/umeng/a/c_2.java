// Stand-in for the Umeng analytics SDK's MobclickAgent under its obfuscated name
// (not served by any registry): records nothing.
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * MobclickAgent as the obfuscated callers name it. All methods are no-ops.
 */
public final class c_2 {

    private c_2() {
    }

    /** onEvent(Context, String). */
    public static void b(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /** onPageStart(String). */
    public static void a(String pageName) {
    }

    /** onPageEnd(String). */
    public static void b(String pageName) {
    }

    /** setCatchUncaughtExceptions(boolean) or openActivityDurationTrack(boolean); either is a no-op here. */
    public static void b(boolean enabled) {
    }

    /** onKillProcess(Context). */
    public static void e(Context context) {
    }
}
