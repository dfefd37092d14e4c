// Stand-in for the Umeng analytics SDK (not served by any registry): records nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * The calls the app makes. Every method is a no-op: no events are kept or sent.
 */
public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void onKillProcess(Context context) {
    }
}
