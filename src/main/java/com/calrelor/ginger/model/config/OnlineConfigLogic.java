/*
 * Two static entry points: fetchOnlineConfig only logs, and checkUpdate configures the update SDK,
 * installs a result listener and starts the check. The listener runs later with the SDK's answer
 * and, for a logged-in user, compares the found version with NEW_VERSION in ConfigStore before
 * marking RedPointStore through AppFacade's app config.
 */
package com.calrelor.ginger.model.config;

import android.content.Context;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

/**
 * Online parameters and the update check. The online-config server can't be reached, so no
 * parameter is fetched. The update check asks the Umeng update SDK; a newer version it finds is
 * recorded as NEW_VERSION, and a version not recorded before marks the new-version red points.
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
        LogUtils.info(TAG, "checkUpdate manual:%b", manual);
        // only the user's own check shows the SDK's update prompt
        UmengUpdateAgent.setUpdateAutoPopup(manual);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                LogUtils.info(TAG, "update status %d", updateStatus);
                // Needs a logged-in user because NEW_VERSION and the red points live in that
                // user's database.
                if (updateStatus == UpdateStatus.Yes && AppFacade.getInstance().isLoggedIn()) {
                    ConfigStore config = AppFacade.getInstance().getPushConfig();
                    // Comparing first keeps a repeated report from marking again: stored "1.2" and
                    // found "1.3" stores and marks, while a second "1.3" does nothing.
                    if (!updateInfo.version.equals(config.getString(ConfigStore.ConfigKey.NEW_VERSION, ""))) {
                        config.put(ConfigStore.ConfigKey.NEW_VERSION, updateInfo.version);
                        AppFacade.getInstance().getAppConfig()
                                .markBusiness(RedPointStore.RedPointBusiness.RP_Business_New_Version);
                    }
                }
            }
        });
        UmengUpdateAgent.update(context);
    }
}
