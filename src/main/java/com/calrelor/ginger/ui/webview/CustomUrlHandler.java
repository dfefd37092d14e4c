/*
 * Decides, for each link a web page tries to open, whether the app acts on it itself or lets the
 * web view load it. It is built once from the starting page address. handleUrl tries the custom
 * gingerchat: links only when that starting address's host ends with "chatapp.example". It passes
 * the link to the group, user and share checks in that order and stops at the first that claims
 * it. Group and user links open a profile screen by numeric id, and share links post decoded text
 * through ShareHelper.
 */
package com.calrelor.ginger.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calrelor.ginger.ui.base.ShareHelper;
import com.calrelor.ginger.ui.group.GroupProfileActivity;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalInfoActivity;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.net.URL;
import java.net.URLDecoder;

public class CustomUrlHandler {
    private static final String TAG = "Ginger.CustomUrlHandler";

    /**
     * Parsed starting address, or null when parsing failed; with null, handleUrl lets no link
     * load.
     */
    private URL url;

    public CustomUrlHandler(String url) {
        try {
            // Any exception, such as from a malformed string, is logged and leaves url null
            // instead of failing construction.
            this.url = new URL(url);
        } catch (Exception e) {
            LogUtils.warnWithThrowable(TAG, "init URL fail: %s", e, e.getMessage());
            this.url = null;
        }
    }

    /**
     * Returns true if the url is not handled here and should be loaded by the web view.
     */
    public boolean handleUrl(Context context, String url) {
        // With no starting address or no host, this returns false, so the web view loads nothing.
        if (this.url == null || TextUtils.isEmpty(this.url.getHost())) {
            LogUtils.warn(TAG, "handle url fail, ROOT_URL null!");
            return false;
        }

        LogUtils.info(TAG, "host: %s, handle url: %s", this.url.getHost(), url);

        // The host tested is the starting page's, not the clicked link's, so on any other host
        // every link is loaded normally.
        if (this.url.getHost().endsWith("chatapp.example")) {
            // A true from a helper means the link was claimed and becomes false here, so it is not
            // loaded; an empty link is claimed by the first check.
            if (handleGroupUrl(context, url))
                return false;
            if (handleUserUrl(context, url))
                return false;
            if (handleShareUrl(context, url))
                return false;
        }

        // other url handle
        return true;
    }

    private boolean handleGroupUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        if (url.startsWith("gingerchat://groupinfo/")) {
            LogUtils.info(TAG, "jump group profile, groupid=%s",
                    url.substring("gingerchat://groupinfo/".length()));

            Long groupId = null;
            // A non-numeric or overflowing id leaves groupId null; the link is still claimed, so
            // nothing opens and nothing loads.
            try {
                groupId  = Long.valueOf(url.substring("gingerchat://groupinfo/".length()));
            } catch (Exception e) {
            }

            if (groupId != null) {
                Intent intent = new Intent(context, GroupProfileActivity.class);
                intent.putExtra("intent_group_id", groupId);
                context.startActivity(intent);
            }

            return true;
        }

        return false;
    }

    private boolean handleUserUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        if (url.startsWith("gingerchat://userinfo/")) {
            LogUtils.info(TAG, "jump user profile, userid=%s",
                    url.substring("gingerchat://userinfo/".length()));

            Long userId = null;
            try {
                userId  = Long.valueOf(url.substring("gingerchat://userinfo/".length()));
            } catch (Exception e) {
            }

            if (userId != null) {
                Intent intent = new Intent(context, PersonalInfoActivity.class);
                intent.putExtra("settings_intent_personal_info_talker", userId);
                context.startActivity(intent);
            }
            return true;
        }

        return false;
    }

    private boolean handleShareUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        // ShareHelper needs an Activity; with any other context the link is reported as claimed,
        // whatever its prefix.
        if (!(context instanceof Activity)) {
            LogUtils.info(TAG, "context not Activity Type!");
            return true;
        }

        Activity activity = (Activity)context;

        if (url.startsWith("gingerchat://share/gaoneng/")) {

            String text = null;
            try {
                // The rest of the link is URL-decoded as UTF-8 into the share text, so
                // "hi%20there" becomes "hi there"; a decoding error returns false and handleUrl
                // then loads the link.
                text = URLDecoder.decode(url.substring("gingerchat://share/gaoneng/".length()), "UTF-8");
            } catch (Exception e) {
                return false;
            }

            ShareHelper shareHelper = new ShareHelper(activity);

            // The shared page address is fixed and the second text is a single space; the listener
            // only logs the start and the result code.
            shareHelper.shareWebPage(activity, text, " ", "http://fm.chatapp.example/gaoneng.html", new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                    LogUtils.verbose(TAG, "on start!!");
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int result, SocializeEntity socializeEntity) {
                    LogUtils.info(TAG, "onComplete:: code %d", result);
                }
            });

            return true;
        }

        return false;
    }
}
