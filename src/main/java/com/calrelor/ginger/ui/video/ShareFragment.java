/*
 * Sets up a share panel from the Umeng social library behind one test button. onCreateView
 * inflates the layout, wires the button, registers sign-in handlers for QQ, QZone and both WeChat
 * targets, then sets default text and per-platform share content. Clicking the button picks the
 * platforms to list and opens the panel. The one service field carries all of this setup.
 * onActivityResult hands sign-in results back to the handler registered for their request code,
 * and onDestroy clears the service's listeners.
 */
package com.calrelor.ginger.ui.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrelor.ginger.R;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "Ginger..ShareFragment";

	/**
	 * Every method here uses this one instance, so the content and handlers set up in onCreateView
	 * are what openShare later shows.
	 */
	private final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.umeng_share_test,
				container, false);
		// Handlers and content are registered before the view is returned, so they are in place
		// before the button can be clicked. getActivity() is usable here because onCreateView runs
		// after the fragment is attached.
		bindButtons(rootView);
		initSsoHandlers();
		configureShareContent();
		return rootView;
	}

	private void initSsoHandlers() {
        addQqHandlers();

        addWeixinHandlers();

	}

	private SHARE_MEDIA shareMedia = SHARE_MEDIA.SINA;
	private void bindButtons(View rootView) {
		View btn = rootView.findViewById(R.id.test_btn);
		btn.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {

        /* 设置分享面板显示的平台 */
        socialService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
        // The platform list is set on every click, just before the panel opens, so it never
        // depends on earlier calls.
        socialService.openShare(this.getActivity(), false);
    }

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The service outlives this fragment, so its config listeners are cleared here rather than
		// left holding on to a destroyed screen.
		socialService.getConfig().cleanListeners();
	}

	private void configureShareContent() {
        // Sina is registered by putting its handler straight on the config, while the other
        // platforms call addToSocialSDK on their handlers.
        socialService.getConfig().setSsoHandler(new SinaSsoHandler());
        new QZoneSsoHandler(getActivity(), "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();

		// 配置分享内容
		socialService
				.setShareContent("友盟社会化组件（SDK）让移动应用快速整合社交分享功能。http://www.umeng.com/social");

		// The local icon and the online image are built once and reused by several platform
		// contents below.
		UMImage localImage = new UMImage(getActivity(), R.drawable.app_icon);
		UMImage onlineImage = new UMImage(getActivity(),
				"http://www.umeng.com/images/pic/social/integrated_3.png");
		UMVideo umVideo = new UMVideo("http://v.youku.com/v_show/id_XNTc0ODM4OTM2.html");
		umVideo.setTitle("友盟社会化组件视频");
		umVideo.setThumb(onlineImage);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent
				.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能-微信。http://www.umeng.com/social");
		weixinContent.setTitle("友盟社会化分享组件-微信");
		weixinContent.setTargetUrl("http://www.umeng.com/social");
		weixinContent.setShareMedia(umVideo);
		// Each platform gets its own content object through setShareMedia, layered on top of the
		// plain text set as the general share content.
		socialService.setShareMedia(weixinContent);

         // 配置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia
				.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能-朋友圈。http://www.umeng.com/social");
		circleMedia.setTitle("友盟社会化分享组件-朋友圈");
		circleMedia.setShareMedia(localImage);
		circleMedia.setTargetUrl("http://www.umeng.com/social");
		socialService.setShareMedia(circleMedia);

        /* 设置QQ空间分享内容 */
        UMImage qzoneImage = new UMImage(getActivity(), "http://www.umeng.com/images/pic/social/integrated_3.png");
        qzoneImage.setTargetUrl("http://www.umeng.com/images/pic/social/integrated_3.png");
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent("share test");
        qzone.setTargetUrl("http://www.umeng.com");
        qzone.setTitle("QZone title");
        qzone.setShareMedia(localImage);
        socialService.setShareMedia(qzone);



		// 设置QQ分享内容
        Bitmap qqImage = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        umVideo.setThumb(new UMImage(getActivity(), qqImage));
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能 -- QQ");
		qqShareContent.setTitle("hello, title");
		qqShareContent.setShareMedia(umVideo);
		qqShareContent.setTargetUrl("http://www.umeng.com/social");
		// QQ content carries the video, whose thumbnail is now the decoded icon.
		socialService.setShareMedia(qqShareContent);

        UMVideo video = new UMVideo("http://v.youku.com/v_show/id_XNTc0ODM4OTM2.html");
        video.setThumb("http://www.umeng.com/images/pic/home/social/img-1.png");
        video.setTitle("友盟社会化组件视频");
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能-新浪微博。http://www.umeng.com/social");
        sinaShareContent.setShareImage(new UMImage(getActivity(), R.drawable.app_icon));
        // The Sina content carries only text and the app icon image.
        socialService.setShareMedia(sinaShareContent);
	}

    /**
     * 添加微信平台分享
     */
    private void addWeixinHandlers() {
        UMWXHandler wxHandler = new UMWXHandler(getActivity(), "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // Two WeChat handlers are registered with the same credentials; setToCircle(true) points
        // the second one at the circle target instead of a direct chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

    }

    private void addQqHandlers() {
        // 添加QQ支持, 并且设置QQ分享内容的target url
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        // This target URL is set on the QQ handler itself, apart from the target URL on the QQ
        // share content.
        qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
        qqSsoHandler.addToSocialSDK();

        // 添加QQ空间支持
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
                getActivity(), "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
    }

    @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.verbose(TAG, "requestCode %d, resultCode %d", requestCode, resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in screens come back through the fragment's result callback. Looking up the handler
        // by requestCode lets it finish authorization, and any other request code returns null and
        // is ignored.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
