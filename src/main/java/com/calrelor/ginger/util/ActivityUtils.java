/*
 * Two static window helpers: one reports whether an activity has an action bar, the other adds or
 * clears the translucent-status window flag and reports whether it could. Both take a null
 * activity and answer false without touching anything.
 */
package com.calrelor.ginger.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window and action bar helpers for activities.
 */
public class ActivityUtils {
    private static final String TAG = "Ginger.ActivityUtils";

    /**
     * False for a null activity or one whose theme has no action bar.
     */
    public static boolean hasActionBar(Activity activity) {
        return activity != null && activity.getActionBar() != null;
    }

    /**
     * Lets the content draw under the status bar. Only KitKat and later can; earlier systems
     * return false and keep the window unchanged.
     */
    public static boolean setTranslucentStatus(Activity activity, boolean on) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        Window window = activity.getWindow();
        // Adding and clearing the same flag makes the call reversible, and calling twice with the
        // same value leaves the window flags as they were after the first call.
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        LogUtils.debug(TAG, "translucent status %B for %s", on, activity.getClass().getSimpleName());
        return true;
    }
}
