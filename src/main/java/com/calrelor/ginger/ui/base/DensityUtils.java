/*
 * Scales a dp value by the display density of the given context's resources.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels.
 */
public class DensityUtils {

    /**
     * Rounded to the nearest pixel, so -30dp at density 2 gives -60.
     */
    public static int dpToPx(Context context, float dp) {
        // Math.round on a float rounds halves up, so 1.5dp at density 1 gives 2.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
