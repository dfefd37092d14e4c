/*
 * Shows a toast from a string resource or from text. The resource is resolved with the caller's
 * context, and the toast is made with the application context.
 */
package com.calrelor.ginger.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast. It is shown through the application context, so it stays up after the screen
 * that showed it closes.
 */
public class MiToast {

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
