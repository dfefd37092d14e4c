/*
 * Shows a short toast centred on screen with no offset, built on the application context so the
 * caller's screen does not need to stay alive.
 */
package com.calrelor.ginger.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A short tip in the middle of the screen, such as the one after a friend request is sent.
 */
public class TipToast {

    public static void show(Context context, String tip) {
        Toast toast = Toast.makeText(context.getApplicationContext(), tip, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
