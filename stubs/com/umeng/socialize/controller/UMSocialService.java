// Stand-in for the Umeng social share SDK (not served by any registry): no network, no share
// board. A share completes at once: each listener concerned gets onStart() and then
// onComplete(platform, 200, entity), as the SDK reports a share the user finished.
// postShare and registerListener are not called by the app yet; the missing project class
// ui.base.ShareHelper is to call them to hand in its SnsPostListener.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMediaObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the share text and media it is given (one media object per class, so the
 * platform-specific contents sit side by side and a new one of the same class replaces the old).
 */
public class UMSocialService {

    private final SocializeEntity entity = new SocializeEntity();
    private final Map<Class<?>, UMediaObject> shareMedia = new LinkedHashMap<>();
    private String shareContent;

    UMSocialService() {
    }

    /** The shared configuration, the same object as SocializeConfig.getSocializeConfig(). */
    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public synchronized void setShareContent(String content) {
        shareContent = content;
    }

    public synchronized void setShareMedia(UMediaObject media) {
        if (media != null) {
            shareMedia.put(media.getClass(), media);
        }
    }

    /**
     * Stands for the user picking the first platform on the board (the first one given to
     * setPlatforms, or SINA if none was) and the share succeeding: every registered listener is
     * told.
     */
    public void openShare(Activity activity, boolean forceLogin) {
        List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        SHARE_MEDIA platform = platforms.isEmpty() ? SHARE_MEDIA.SINA : platforms.get(0);
        for (SnsPostListener listener : getConfig().getListeners()) {
            report(listener, platform);
        }
    }

    /** Shares straight to one platform; the given listener is told it succeeded. */
    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        if (listener != null) {
            report(listener, platform);
        }
    }

    /** Adds a listener told about every share opened with openShare, until cleanListeners(). */
    public void registerListener(SnsPostListener listener) {
        getConfig().registerListener(listener);
    }

    private void report(SnsPostListener listener, SHARE_MEDIA platform) {
        listener.onStart();
        listener.onComplete(platform, 200, entity);
    }
}
