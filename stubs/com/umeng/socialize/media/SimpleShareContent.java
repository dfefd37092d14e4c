// Stand-in for the Umeng social share SDK (not served by any registry): base of the
// per-platform share contents; holds the share text.
package com.umeng.socialize.media;

public abstract class SimpleShareContent implements UMediaObject {

    private String shareContent;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }
}
