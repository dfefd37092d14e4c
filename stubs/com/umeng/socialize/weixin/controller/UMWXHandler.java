// Stand-in for the Umeng social share SDK (not served by any registry): WeChat handler, for
// chats or, after setToCircle(true), for Moments. The app id and secret are not kept.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private static final int REQUEST_CODE = 5653;
    private static final int REQUEST_CODE_CIRCLE = 5654;

    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    /** Separate codes, so the chat and the Moments handler are both kept. */
    @Override
    public int getRequestCode() {
        return toCircle ? REQUEST_CODE_CIRCLE : REQUEST_CODE;
    }
}
