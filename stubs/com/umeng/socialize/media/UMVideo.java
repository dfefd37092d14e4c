// Stand-in for the Umeng social share SDK (not served by any registry): a video link to share.
package com.umeng.socialize.media;

public class UMVideo implements UMediaObject {

    private final String url;
    private String title;
    /** A UMImage or a thumbnail URL. */
    private Object thumb;

    public UMVideo(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setThumb(String thumbUrl) {
        this.thumb = thumbUrl;
    }
}
