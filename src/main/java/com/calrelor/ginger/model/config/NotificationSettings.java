/*
 * Reads the per-user notification switch from the ConfigStore that AppFacade returns, treating a
 * missing value as on and a not-logged-in state as off.
 */
package com.calrelor.ginger.model.config;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.NotLoggedInException;

/**
 * The notification switch of the settings screen, stored per user as ConfigStore's ENABLE_NOTIFY.
 */
public class NotificationSettings {
    private static final String TAG = "Ginger.NotificationSettings";

    /**
     * On until the user turns it off; off while no user is loaded.
     */
    public static boolean isNotifyEnabled() {
        try {
            return AppFacade.getInstance().getPushConfig()
                    .getBoolean(ConfigStore.ConfigKey.ENABLE_NOTIFY, true);
        } catch (NotLoggedInException e) {
            // getPushConfig throws here when no user is loaded, so there is no store to read.
            return false;
        }
    }
}
