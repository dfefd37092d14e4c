// Stand-in for the Umeng social share SDK (not served by any registry): the one shared share
// configuration. It keeps the board's platform list, the SSO handlers by request code and the
// registered SnsPostListeners; it talks to no network.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single instance: {@link #getSocializeConfig()} and every UMSocialService.getConfig() return
 * it, so handlers added with addToSocialSDK() or setSsoHandler() are found by either path.
 * registerListener, getListeners and getPlatforms are used by the stand-in UMSocialService,
 * not by the app.
 */
public class SocializeConfig {

    private static final SocializeConfig INSTANCE = new SocializeConfig();

    private final List<SHARE_MEDIA> platforms = new ArrayList<>();
    private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<>();
    private final List<SnsPostListener> listeners = new ArrayList<>();

    private SocializeConfig() {
    }

    public static SocializeConfig getSocializeConfig() {
        return INSTANCE;
    }

    /** Replaces the platforms shown on the share board, in the given order. */
    public synchronized void setPlatforms(SHARE_MEDIA... media) {
        platforms.clear();
        if (media != null) {
            platforms.addAll(Arrays.asList(media));
        }
    }

    public synchronized List<SHARE_MEDIA> getPlatforms() {
        return new ArrayList<>(platforms);
    }

    /** Registers the handler under its request code, replacing any handler with the same code. */
    public synchronized void setSsoHandler(UMSsoHandler handler) {
        if (handler != null) {
            ssoHandlers.put(handler.getRequestCode(), handler);
        }
    }

    /** The handler registered for this request code, or null. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    public synchronized void registerListener(SnsPostListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** A copy, so a listener may clean the listeners while being notified. */
    public synchronized List<SnsPostListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    /** Drops every registered SnsPostListener. */
    public synchronized void cleanListeners() {
        listeners.clear();
    }
}
