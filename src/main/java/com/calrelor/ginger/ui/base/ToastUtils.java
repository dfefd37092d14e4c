/*
 * Shows short toasts through MiToast, first turning a string resource into text, and always
 * passing an application context. The overloads without a context use MiApplication's instance.
 * Every path ends in show(Context, String), which drops empty text and then either shows the toast
 * at once on the main thread or posts it to a handler bound to the main looper.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.widget.MiToast;

/**
 * Short toasts from anywhere: the no-context forms use the application, and a call off the main
 * thread is posted to it.
 */
public class ToastUtils {
    /**
     * Created once on the main looper, so posts from any thread run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(int resId) {
        show(MiApplication.getInstance(), resId);
    }

    public static void showToast(String text) {
        show(MiApplication.getInstance(), text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void show(Context context, int resId) {
        // The resource is resolved against the application context, so a null context still works
        // through the fallback in appContext.
        show(context, appContext(context).getString(resId));
    }

    /**
     * An empty text shows nothing.
     */
    public static void show(Context context, final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context app = appContext(context);
        // Comparing loopers tells whether the caller is on the main thread. A background thread
        // without a looper gets null here and so takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            MiToast.show(app, text, Toast.LENGTH_SHORT);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MiToast.show(app, text, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * The application context, so a toast outlives the screen that asked for it; a null context
     * (a detached fragment's activity) falls back to the application.
     */
    private static Context appContext(Context context) {
        return context != null ? context.getApplicationContext() : MiApplication.getInstance();
    }
}
