// Stand-in for the Umeng social share SDK (not served by any registry): QZone SSO handler.
// The app id and key are not kept: nothing logs in.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    private static final int REQUEST_CODE = 5652;

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
