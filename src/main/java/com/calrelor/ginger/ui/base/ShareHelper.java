/*
 * Configures one share service from the Umeng SDK and fills it with per-platform content for a web
 * page. The constructor registers the platform login handlers when given an Activity and sets the
 * list of platforms. Each share method first writes the content through setWebContent, then either
 * posts directly or opens the share board. Listener registrations stay on the service config until
 * clearListeners runs, so the share methods drop earlier ones before starting.
 */
package com.calrelor.ginger.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calrelor.ginger.R;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Shares a web page through the Umeng share SDK: the same title, text, link and app icon go to
 * WeChat, Moments, QQ, QZone and Weibo. Listeners hear how a share went, with 200 for success.
 */
public class ShareHelper {
    private static final String TAG = "Ginger.ShareHelper";

    private static final String DESCRIPTOR = "com.umeng.share";
    // the app's keys at the share platforms, as ShareFragment has them
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
    /**
     * Where a share of the app itself leads.
     */
    private static final String APP_URL = "http://fm.chatapp.example/";

    /**
     * Used for the icon image in every share; the context or activity passed to the share methods
     * is used only for strings and for showing the board.
     */
    private final Context context;
    private final UMSocialService shareService = UMServiceFactory.getUMSocialService(DESCRIPTOR);

    /**
     * With an Activity the platforms' login handlers are registered as well, so the host can pass
     * login results on through getShareService().getConfig().getSsoHandler(requestCode).
     */
    public ShareHelper(Context context) {
        this.context = context;
        // Without an Activity no login handlers are registered; only the platform list is set.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            UMQQSsoHandler qqHandler = new UMQQSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY);
            qqHandler.setTargetUrl(APP_URL);
            qqHandler.addToSocialSDK();
            new QZoneSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
            new UMWXHandler(activity, WEIXIN_APP_ID, WEIXIN_APP_SECRET).addToSocialSDK();
            // A second WeChat handler, flagged for Moments, backs the WEIXIN_CIRCLE entry.
            UMWXHandler circleHandler = new UMWXHandler(activity, WEIXIN_APP_ID, WEIXIN_APP_SECRET);
            circleHandler.setToCircle(true);
            circleHandler.addToSocialSDK();
            shareService.getConfig().setSsoHandler(new SinaSsoHandler());
        }
        // The board offers these five platforms.
        shareService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
    }

    public UMSocialService getShareService() {
        return shareService;
    }

    /**
     * Posts the page straight to QZone; the listener hears the result.
     */
    public void shareWebPage(Activity activity, String title, String content, String url, SnsPostListener listener) {
        setWebContent(title, content, url);
        LogUtils.info(TAG, "share web page %s to qzone", url);
        // Unlike the other share methods this one keeps listeners registered earlier; the given
        // listener is passed to the post call only.
        shareService.postShare(activity, SHARE_MEDIA.QZONE, listener);
    }

    /**
     * Opens the share board with the app's own page; the listener, which replaces any registered
     * before, hears the share.
     */
    public void shareWithListener(Context context, SnsPostListener listener) {
        // Title and text come from the string resources of the given context; the link is APP_URL.
        setWebContent(context.getString(R.string.share_title), context.getString(R.string.share_content), APP_URL);
        // Clearing before registering leaves the new listener as the only one registered.
        clearListeners();
        shareService.registerListener(listener);
        openShare(context);
    }

    /**
     * Sets the page of a video as what the share board shares; shareDefault opens it. Listeners
     * of earlier shares are dropped first, so they don't take this share for theirs.
     */
    public void shareVideo(Activity activity, String title, String content, String url) {
        // Nothing is shown yet; only the content and the listener list change.
        setWebContent(title, content, url);
        clearListeners();
    }

    /**
     * Opens the share board with the content set last (a video's page after shareVideo),
     * dropping earlier shares' listeners too.
     */
    public void shareDefault(Activity activity) {
        clearListeners();
        openShare(activity);
    }

    /**
     * Hands a platform login's result to its handler; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handler is looked up by request code, so a null result means the code belongs to no
        // registered login.
        UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Drops the listeners of earlier shares; hosts call it when they go away.
     */
    public void clearListeners() {
        shareService.getConfig().cleanListeners();
    }

    /**
     * The board needs an activity to show on; from any other context nothing opens.
     */
    private void openShare(Context context) {
        if (context instanceof Activity) {
            // The board opens on the given activity with the content last set by setWebContent.
            shareService.openShare((Activity) context, false);
        } else {
            LogUtils.warn(TAG, "share board needs an Activity, got %s", context);
        }
    }

    private void setWebContent(String title, String content, String url) {
        // The same image object goes to all five platform contents.
        UMImage icon = new UMImage(context, R.drawable.app_icon);
        // Service-level text, holding the content alone without title or link.
        shareService.setShareContent(content);

        BaseShareContent[] contents = {new WeiXinShareContent(), new CircleShareContent(),
                new QQShareContent(), new QZoneShareContent()};
        // WeChat, Moments, QQ and QZone each get title, text, link and icon in their own content
        // object, and each object is registered with the service.
        for (BaseShareContent platformContent : contents) {
            platformContent.setTitle(title);
            platformContent.setShareContent(content);
            platformContent.setTargetUrl(url);
            platformContent.setShareMedia(icon);
            shareService.setShareMedia(platformContent);
        }

        // Weibo has no title or link field, so both go into the text.
        SinaShareContent sina = new SinaShareContent();
        // Example: title A, content B and link u give the text A B u, separated by single spaces.
        sina.setShareContent(title + " " + content + " " + url);
        sina.setShareImage(icon);
        shareService.setShareMedia(sina);
    }
}
