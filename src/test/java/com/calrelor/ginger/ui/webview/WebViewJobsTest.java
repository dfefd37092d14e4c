/*
 * Each test signs in account 1 through TestBackend, and closeNow closes every screen started
 * through Screens. The ad test fetches ads with GetAdsApi, reads the reply stored under ADS_KEY,
 * and lets GroupBannerAdapter start WebViewActivity on a plain host activity. The other tests
 * start WebViewActivity on OWN_PAGE and tap links through click, which asks the page's
 * WebViewClient about each URL. Links are then judged by what happens next: an activity started,
 * the URL loaded in the page, or the text given to the share service.
 */
package com.calrelor.ginger.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.Screens;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.group.GetAdsApi;
import com.calrelor.ginger.protocol.group.ProtocolGetAdsResp;
import com.calrelor.ginger.ui.group.GroupBannerAdapter;
import com.calrelor.ginger.ui.group.GroupProfileActivity;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalInfoActivity;
import com.calrelor.ginger.util.PlatformInfo;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.SinaShareContent;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The web view from an ad banner against the backend stand-in, and the app's own links on a page
 * of the app's host. Robolectric's web view loads nothing: a tapped link is the page asking its
 * client whether to load it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {
    /**
     * A page on the app's host, the only kind whose app links open app screens or share.
     */
    private static final String OWN_PAGE = "http://fm.chatapp.example/gaoneng.html";
    private final Screens screens = new Screens();

    @Before
    public void signedIn() throws Exception {
        TestBackend.register(1);
    }

    @After
    public void closeScreens() {
        screens.closeNow();
    }

    @Test
    public void anAdOpensTheWebViewOnItsUrl() throws Exception {
        // The ads end up in push config as JSON under ADS_KEY, which is read back to learn the
        // expected URL.
        assertEquals(0, TestBackend.run(new GetAdsApi())[1]);
        ProtocolGetAdsResp ads = AppFacade.getInstance().getObjectMapper().readValue(
                AppFacade.getInstance().getPushConfig().getString(ConfigKey.ADS_KEY, ""), ProtocolGetAdsResp.class);
        // A bare activity only serves to record the activity the banner starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GroupBannerAdapter banners = new GroupBannerAdapter(host);
        banners.setBanners(ads.ads);
        View banner = (View) banners.instantiateItem(new ViewPager(host), 0);
        banner.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        // The web view gets the ad's URL with the app's version name added as a query parameter.
        String url = ads.ads.get(0).webUrl + "?miiikrversion=" + PlatformInfo.getVersionName();
        assertEquals(url, open.getStringExtra("intent_url"));

        WebViewActivity web = screens.start(WebViewActivity.class, open);
        WebView page = page(web);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // JavaScript must be on for the loaded page.
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // the ad is not on the app's host: its app links are loaded like any other
        click(page, "gingerchat://userinfo/7");
        assertEquals("gingerchat://userinfo/7", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void appLinksOnTheAppsOwnPageOpenProfilesAndShare() {
        WebViewActivity web = screens.start(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebViewActivity.class).putExtra("intent_url", OWN_PAGE));
        WebView page = page(web);

        // The group id comes from the link's last segment, as a long.
        click(page, "gingerchat://groupinfo/1001");
        Intent group = shadowOf(web).getNextStartedActivity();
        assertEquals(GroupProfileActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(1001L, group.getLongExtra("intent_group_id", -1));

        click(page, "gingerchat://userinfo/10001");
        Intent user = shadowOf(web).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(10001L, user.getLongExtra("settings_intent_personal_info_talker", -1));

        // The share text is the percent-encoded last segment, decoded, then three spaces and the
        // page's own URL.
        click(page, "gingerchat://share/gaoneng/%E6%88%91%E6%98%AF%E9%AB%98%E8%83%BD");
        assertEquals("我是高能   http://fm.chatapp.example/gaoneng.html", sinaText());

        // A plain link on the same host is loaded in the page and starts no activity.
        click(page, "http://fm.chatapp.example/next.html");
        assertEquals("http://fm.chatapp.example/next.html", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void badAppLinksAreSwallowedAndNoUrlClosesTheScreen() {
        WebViewActivity web = screens.start(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebViewActivity.class).putExtra("intent_url", OWN_PAGE));
        WebView page = page(web);
        // A non-numeric id starts nothing and leaves the page on OWN_PAGE.
        click(page, "gingerchat://groupinfo/abc");
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals(OWN_PAGE, shadowOf(page).getLastLoadedUrl());

        // With no intent_url the screen finishes at once.
        WebViewActivity empty = screens.start(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class));
        assertTrue(empty.isFinishing());
    }

    private static WebView page(Activity web) {
        return (WebView) web.findViewById(R.id.webview);
    }

    /** The user taps a link: the page asks the client whether to load it. */
    private static void click(WebView page, String url) {
        // The client must return true for every link, even those it loads into the page itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
    }

    /** The text the share stand-in was given for Weibo, which carries title, text and link. */
    private static String sinaText() {
        Map<Class<?>, Object> media = ReflectionHelpers.getField(
                UMServiceFactory.getUMSocialService("com.umeng.share"), "shareMedia");
        // The Sina share content is read from the share service's private map by reflection.
        return ReflectionHelpers.getField(media.get(SinaShareContent.class), "shareContent");
    }
}
