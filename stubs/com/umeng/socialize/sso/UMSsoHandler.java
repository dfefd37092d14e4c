// Stand-in for the Umeng social share SDK (not served by any registry): base of the
// single-sign-on handlers. No login ever happens, so authorizeCallBack has nothing to do.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * Handlers are kept in SocializeConfig under their activity-result request code.
 * getRequestCode is used by SocializeConfig, not by the app; the codes are this stand-in's own.
 */
public abstract class UMSsoHandler {

    public abstract int getRequestCode();

    /** Registers this handler in the shared SocializeConfig. */
    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
