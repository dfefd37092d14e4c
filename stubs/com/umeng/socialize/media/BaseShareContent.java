// Stand-in for the Umeng social share SDK (not served by any registry): share content with a
// title, a target URL and one media object (WeiXin, circle, QQ and QZone contents).
package com.umeng.socialize.media;

public abstract class BaseShareContent extends SimpleShareContent {

    private String title;
    private String targetUrl;
    private UMediaObject shareMedia;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareMedia(UMediaObject shareMedia) {
        this.shareMedia = shareMedia;
    }
}
