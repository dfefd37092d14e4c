// Stand-in for the Umeng social share SDK (not served by any registry): Sina Weibo share
// content (text and an image).
package com.umeng.socialize.media;

public class SinaShareContent extends SimpleShareContent {

    private UMImage shareImage;

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }
}
