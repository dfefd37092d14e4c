// Stand-in for the Umeng social share SDK (not served by any registry): Sina Weibo SSO handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

    private static final int REQUEST_CODE = 5650;

    public SinaSsoHandler() {
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
