// Stand-in for the Umeng social share SDK (not served by any registry): share platforms.
package com.umeng.socialize.bean;

/**
 * The platforms the app names.
 */
public enum SHARE_MEDIA {
    /**
     * The SDK's enum has many more platforms than these five.
     */
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
