// Stand-in for the Umeng update SDK (not served by any registry). The update server is out of
// reach, so the newest release is what publish() was last given (nothing at first): a check
// answers "no update" unless a published version differs from the installed version name. The
// answer reaches the listener on the main thread; with the auto popup on, a found update also
// shows the SDK's update prompt. Nothing is downloaded.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public final class UmengUpdateAgent {

    private static boolean autoPopup = true;
    private static UmengUpdateListener listener;
    private static UpdateResponse latest;

    private UmengUpdateAgent() {
    }

    public static void setUpdateAutoPopup(boolean enabled) {
        autoPopup = enabled;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /**
     * Stand-in only: what the update server offers from now on, as a release in its console; a
     * null version withdraws it.
     */
    public static void publish(String version, String updateLog) {
        latest = version == null ? null : new UpdateResponse(version, updateLog);
    }

    public static void update(final Context context) {
        final UpdateResponse response = latest != null && !latest.version.equals(installedVersion(context))
                ? latest : new UpdateResponse(null, null);
        final boolean popup = autoPopup;
        final UmengUpdateListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onUpdateReturned(response.hasUpdate ? UpdateStatus.Yes : UpdateStatus.No, response);
                }
                if (popup && response.hasUpdate) {
                    showPrompt(context, response);
                }
            }
        });
    }

    private static String installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // The SDK finds its texts among the app's resources by name.
    private static void showPrompt(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle(text(context, "UMUpdateTitle"))
                .setMessage(text(context, "UMNewVersion") + response.version + "\n"
                        + text(context, "UMUpdateContent") + "\n" + response.updateLog)
                .setPositiveButton(text(context, "UMUpdateNow"), null)
                .setNegativeButton(text(context, "UMNotNow"), null)
                .show();
    }

    private static String text(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
