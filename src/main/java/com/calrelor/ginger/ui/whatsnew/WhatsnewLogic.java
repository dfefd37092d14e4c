/*
 * Decides when the welcome screen is launched. It compares the installed package's versionName
 * with the last name saved in settings. On a mismatch it saves the new name and starts
 * WelcomeActivity for a result.
 */
package com.calrelor.ginger.ui.whatsnew;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.CommonConfig;
import com.calrelor.ginger.util.LogUtils;

public class WhatsnewLogic {

    private static final String TAG = "Ginger.WhatsnewLogic";
    /**
     * Passed to startActivityForResult, so the calling activity gets it back with the result and
     * can tell this launch apart.
     */
    public static final int SHOWN_REQUEST_CODE = 39187;

    /**
     * Check status and start What's New UI if needed.
     *
     * @param activity activity is used to startActivityForResult
     */
    public static boolean showWhatsNewIfNeeded(final Activity activity) {
        // Starts true and becomes false only after the launch call returns. A null activity, an
        // unchanged version or any exception therefore returns true.
        boolean whatsnewUiNotShow = true;
        if (activity == null) {
            LogUtils.verbose(TAG, "check what's new, activity NULL");
        } else {
            try {
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                String curVersionName = pInfo.versionName;
                String lastVersionName = AppFacade.getInstance().getSettings().getCommString(
                        CommonConfig.CommonConfigKey.COMM_LAST_VERSION_NAME, "");
                LogUtils.verbose(TAG, "check what's new, curVersion %s, lastVersion %s",
                        curVersionName, lastVersionName);
                // The stored default is an empty string, so the first check after install launches
                // the screen. A null versionName never equals the stored string and also launches
                // it. The name is saved before launching, so a launch that throws is not retried
                // on the next check.
                if (!lastVersionName.equals(curVersionName)) {
                    AppFacade.getInstance().getSettings().putCommValue(
                            CommonConfig.CommonConfigKey.COMM_LAST_VERSION_NAME, curVersionName);
                    activity.startActivityForResult(new Intent(activity, WelcomeActivity.class), SHOWN_REQUEST_CODE);
                    whatsnewUiNotShow = false;
                }
            } catch (Exception e) {
                LogUtils.warnWithThrowable(TAG, "check what's new EXCEPTION %s", e, e.getMessage());
            }
        }
        return whatsnewUiNotShow;
    }
}
