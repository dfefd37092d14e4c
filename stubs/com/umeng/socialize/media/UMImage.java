// Stand-in for the Umeng social share SDK (not served by any registry): an image to share,
// from a resource id, a URL or a bitmap. Nothing is loaded or uploaded.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {

    /** The resource id (Integer), URL (String) or Bitmap it was made from. */
    private final Object source;
    private String targetUrl;

    public UMImage(Context context, int resId) {
        this.source = resId;
    }

    public UMImage(Context context, String url) {
        this.source = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.source = bitmap;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
