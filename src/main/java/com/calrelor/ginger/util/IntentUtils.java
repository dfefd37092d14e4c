/*
 * Reads a boolean extra from an Intent. A null intent, or any exception raised while the extras
 * are unparcelled, gives the caller's default, and an exception is also logged as a warning.
 */
package com.calrelor.ginger.util;

import android.content.Intent;

/**
 * Intent extras read without throwing: a bad or foreign parcel yields the default.
 */
public class IntentUtils {
    private static final String TAG = "Ginger.IntentUtils";

    /**
     * Returns defaultValue for a null intent, or when unparcelling the extras fails
     * (BadParcelableException, an unknown class, a truncated parcel...).
     */
    public static boolean getBooleanExtraSafe(Intent intent, String name, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            // The Bundle unparcels its extras lazily on first access, so this call is where a
            // foreign or broken parcel throws.
            return intent.getBooleanExtra(name, defaultValue);
        } catch (Exception e) {
            LogUtils.warnWithThrowable(TAG, "getBooleanExtra %s failed", e, name);
            return defaultValue;
        }
    }
}
