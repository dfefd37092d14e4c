/*
 * Drives the fresh-install welcome flow under Robolectric against TestBackend, moving from one
 * screen to the next by hand. Each test clears the saved version name, user id and token, then
 * starts StubActivity and reads the intent it launched from its shadow. The test then builds that
 * activity itself, since nothing here starts activities on its own. openWelcome and openResult
 * chain these hops so a test can begin at either screen. assertBackToStartThenLogin checks the
 * last hop, back to StubActivity and then on to LoginActivity.
 */
package com.calrelor.ginger.ui.whatsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.CommonConfig;
import com.calrelor.ginger.model.config.CommonConfig.CommonConfigKey;
import com.calrelor.ginger.ui.StubActivity;
import com.calrelor.ginger.ui.account.LoginActivity;

import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The welcome nickname test on a fresh install: welcome, result page, and back to the start. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest {

    @Before
    public void freshInstall() throws Exception {
        // The empty version name, a user id of -1 and an empty token are the state in which
        // openWelcome expects StubActivity to ask for the welcome screen.
        TestBackend.start();
        CommonConfig settings = AppFacade.getInstance().getSettings();
        settings.putCommValue(CommonConfigKey.COMM_LAST_VERSION_NAME, "");
        settings.putCommValue(CommonConfigKey.COMM_LOGIN_USERID, -1L);
        settings.putCommValue(CommonConfigKey.COMM_TOKEN, "");
    }

    /** Launches the app and opens the welcome screen StubActivity asks for. */
    private static Activity openWelcome() {
        Activity stub = Robolectric.buildActivity(StubActivity.class).setup().get();
        ShadowActivity.IntentForResult next = shadowOf(stub).getNextStartedActivityForResult();
        // The welcome screen must be started for a result with WhatsnewLogic's request code, and
        // that same launch must also be the next plain started intent.
        assertEquals(WhatsnewLogic.SHOWN_REQUEST_CODE, next.requestCode);
        assertEquals(next.intent, shadowOf(stub).getNextStartedActivity());
        // Built from the recorded intent, so WelcomeActivity gets whatever extras StubActivity put
        // on it.
        return Robolectric.buildActivity(WelcomeActivity.class, next.intent).setup().get();
    }

    private static Activity openResult(String nickname) {
        Activity welcome = openWelcome();
        ((EditText) welcome.findViewById(R.id.input_et)).setText(nickname);
        // A non-blank nickname followed by a tap must finish the welcome screen, and the intent it
        // leaves behind is used to build the result page.
        welcome.findViewById(R.id.tap_btn).performClick();
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(WelcomeResultActivity.class, next).setup().get();
    }

    /** The result page's button leads back to StubActivity, which now routes straight to login. */
    private static void assertBackToStartThenLogin(Activity result, int button) {
        result.findViewById(button).performClick();
        assertTrue(result.isFinishing());
        // The intent has to name StubActivity and carry FLAG_ACTIVITY_CLEAR_TOP, so the activities
        // above an existing StubActivity are closed instead of a new one being stacked on top.
        Intent back = shadowOf(result).getNextStartedActivity();
        assertEquals(StubActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A fresh StubActivity, built from the return intent, now sees the state the flow left
        // behind and must open LoginActivity rather than the welcome screen.
        Activity stub = Robolectric.buildActivity(StubActivity.class, back).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(stub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeShowsTheViewCountThenStartsTheBulletComments() throws Exception {
        Activity welcome = openWelcome();
        TextView count = (TextView) welcome.findViewById(R.id.view_count_tv);
        // Polls at most 100 times with 50 ms sleeps, about 5 seconds in all, and idles the main
        // looper each time so that work posted to the main thread can fill in the count.
        for (int i = 0; i < 100 && count.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The message argument shows the actual text when the match fails; the pattern needs one
        // or more digits inside the fixed sentence.
        assertTrue(count.getText().toString(), count.getText().toString().matches("已经有\\d+人测过自己的昵称啦"));

        // Moves the main looper on by 11 * 300 + 300 = 3600 ms of fake time; by then the mask must
        // be gone and the bullet-comment view prepared and not paused.
        ShadowLooper.idleMainLooper(11 * 300 + 300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, welcome.findViewById(R.id.mask_iv).getVisibility());
        DanmakuView danmaku = (DanmakuView) welcome.findViewById(R.id.sv_danmaku);
        assertTrue(danmaku.isPrepared());
        assertFalse(danmaku.isPaused());
    }

    @Test
    public void nicknameOpensTheResultPageItHashesTo() throws Exception {
        String nickname = "小明";
        Activity result = openResult(nickname);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(nickname.getBytes());
        // Recomputes the page: the first three MD5 bytes read as an unsigned 24-bit number, mod
        // 10, plus 1, which gives pages 1 to 10. For example, bytes 0x01 0x02 0x03 give 66051, and
        // 66051 % 10 = 1, so page 2.
        int page = (((md5[0] & 0xff) << 16) | ((md5[1] & 0xff) << 8) | (md5[2] & 0xff)) % 10 + 1;
        // The tip is looked up by the resource name welcome_tips_N, so every page from 1 to 10
        // needs a string resource of that name.
        String tip = result.getString(result.getResources().getIdentifier(
                "welcome_tips_" + page, "string", result.getPackageName()));

        assertEquals(nickname, ((TextView) result.findViewById(R.id.text_1)).getText().toString());
        StringBuilder words = new StringBuilder();
        // The five views are joined with single spaces and must equal the whole tip, so the page
        // must spread the tip's space-separated words over them in order.
        for (int id : new int[]{R.id.text_2, R.id.text_3, R.id.text_4, R.id.text_5, R.id.text_6}) {
            words.append(words.length() == 0 ? "" : " ").append(((TextView) result.findViewById(id)).getText());
        }
        assertEquals(tip, words.toString());
    }

    @Test
    public void emptyNicknameIsRefused() {
        Activity welcome = openWelcome();
        ((EditText) welcome.findViewById(R.id.input_et)).setText("   ");
        welcome.findViewById(R.id.tap_btn).performClick();
        assertEquals(welcome.getString(R.string.welcome_nickname_empty_tips), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void shareReturnsToTheStartWhichGoesToLogin() {
        assertBackToStartThenLogin(openResult("Ann"), R.id.next_btn);
    }

    @Test
    public void skipReturnsToTheStartWhichGoesToLogin() {
        assertBackToStartThenLogin(openResult("Bob"), R.id.reg_tips_tv);
    }
}
