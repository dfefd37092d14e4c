package com.calrelor.ginger.model.config;

import android.content.Context;

import com.calrelor.ginger.util.LogUtils;

/**
 * Online parameters and the update check. The update and online-config server can't be reached,
 * so no parameter is fetched and a check never finds a new version: NEW_VERSION and the
 * new-version red point are left as they are.
 */
public class OnlineConfigLogic {
    private static final String TAG = "Ginger.OnlineConfigLogic";

    public static void fetchOnlineConfig(Context context) {
        LogUtils.info(TAG, "fetchOnlineConfig: no online config server, defaults kept");
    }

    /**
     * @param manual true when the user asked for the check on the version screen
     */
    public static void checkUpdate(Context context, boolean manual) {
        LogUtils.info(TAG, "checkUpdate manual:%b, no update server, no new version", manual);
    }
}
