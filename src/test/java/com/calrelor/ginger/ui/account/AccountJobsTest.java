/*
 * Drives the account screens through Robolectric the way a user would, starting from StubActivity
 * and running against the shared BackendServer. Screens starts and follows activities and types
 * into views, and the tests read SMS codes back from the server's log. When a test only needs an
 * account to exist, registerWithPassword creates it with plain HTTP posts instead of the screens.
 * signedOut marks the version as seen and clears the login before each test, so StubActivity
 * routes straight to LoginActivity.
 */
package com.calrelor.ginger.ui.account;

import static com.calrelor.ginger.Screens.nextIntent;
import static com.calrelor.ginger.Screens.post;
import static com.calrelor.ginger.Screens.text;
import static com.calrelor.ginger.Screens.type;
import static com.calrelor.ginger.Screens.waitFor;
import static com.calrelor.ginger.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.Screens;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.CommonConfig.CommonConfigKey;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.StubActivity;
import com.calrelor.ginger.util.GeneralUtils;

import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the app's start, through the screens as a user drives them, against the
 * backend stand-in: register, log in, reset a forgotten password, read the user agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Seeded from the clock modulo one million so that runs against one server differ, then
     * counted up so each test gets its own phone.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private BackendServer server;
    private final Screens screens = new Screens();

    @Before
    public void signedOut() throws Exception {
        server = TestBackend.start();
        // 1.5.5 is the version StubActivity records, so the welcome screen is skipped; uid -1 with
        // an empty token means no one is logged in.
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_LAST_VERSION_NAME, "1.5.5");
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_LOGIN_USERID, -1L);
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_TOKEN, "");
    }

    @After
    public void finishRequestsAndCloseScreens() {
        // the queue outlives the test: a login request left running would hold back the next one
        screens.close();
    }

    @Test
    public void registerWithSmsCodeAndProfileSignsInAndGoesHome() throws Exception {
        String phone = newPhone();
        // Launcher, then login, then the registration button opens the SMS screen.
        Activity sms = screens.next(screens.next(screens.start(StubActivity.class, null), LoginActivity.class),
                R.id.reg, RegInputSmsCodeActivity.class);

        // the phone must have 11 digits: sending is refused and next stays off
        type(sms, R.id.phone, phone.substring(0, 10));
        // A code is filled in so that only the short phone can keep next disabled.
        type(sms, R.id.code, "123456");
        sms.findViewById(R.id.resend).performClick();
        assertEquals(sms.getString(R.string.reg_wrong_phone_num), ShadowToast.getTextOfLatestToast());
        assertFalse(sms.findViewById(R.id.next).isEnabled());

        type(sms, R.id.phone, phone);
        sms.findViewById(R.id.resend).performClick();
        // smsCode waits until the server has logged the code, and only then is the success toast
        // awaited.
        String code = smsCode(phone, "reg");
        waitForToast(sms.getString(R.string.reg_req_sms_suc));

        // wrong changes only the last digit, so the code keeps its six-digit form and only its
        // value mismatches.
        type(sms, R.id.code, wrong(code));
        sms.findViewById(R.id.next).performClick();
        waitForToast(sms.getString(R.string.reg_sms_code_wrong));

        type(sms, R.id.code, code);
        Activity profile = screens.next(sms, R.id.next, RegInputProfileActivity.class);
        // The profile screen receives the verified phone as the PHONE extra.
        assertEquals(phone, profile.getIntent().getStringExtra("PHONE"));

        type(profile, R.id.nickname, "小姜");
        profile.findViewById(R.id.sex).performClick();
        ListView sexes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_list);
        sexes.getAdapter().getView(1, null, sexes).performClick(); // the pre-checked row answers at once
        assertEquals(profile.getString(R.string.reg_input_sex_female), text(profile, R.id.sex));

        profile.findViewById(R.id.birth).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 shows as 5 in the label, giving
        // "1995-5-20".
        birth.updateDate(1995, 4, 20);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date callback posted to the main looper update the label.
        ShadowLooper.idleMainLooper();
        assertEquals("1995-5-20", text(profile, R.id.birth));

        // Finish stays disabled until an avatar is chosen, even with nickname, sex and birth
        // already set.
        assertFalse(profile.findViewById(R.id.finish).isEnabled());
        profile.findViewById(R.id.avatar).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // from the gallery
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Returns a local picture file as the gallery result, which is what enables finish.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(Screens.picture())));
        assertTrue(profile.findViewById(R.id.finish).isEnabled());

        profile.findViewById(R.id.finish).performClick();
        // Finishing sends the user back through StubActivity, which now has a login and routes
        // home.
        Activity stub = followClearTop(profile);
        assertTrue(AppFacade.getInstance().isLoggedIn());
        assertEquals(phone, AppFacade.getInstance().getSettings().getCommString(CommonConfigKey.COMM_PHONE, ""));
        User me = AppFacade.getInstance().getUserStore().getUser(AppFacade.getInstance().getLoginUserId());
        assertEquals("小姜", me.getNickname());
        // Sex 0 matches row 1, the female entry, picked in the dialog above.
        assertEquals(0, (int) me.getSex());
        // The stored avatar is a URL containing /files/ rather than the local picture path.
        assertTrue(me.getAvatarUrl(), me.getAvatarUrl().contains("/files/"));
        assertEquals(HomeTabActivity.class.getName(), nextIntent(stub).getComponent().getClassName());
    }

    @Test
    public void logInWithPhoneAndPasswordGoesHome() throws Exception {
        String phone = newPhone();
        registerWithPassword(phone, "ginger_88");
        Activity login = screens.next(screens.start(StubActivity.class, null), LoginActivity.class);

        // An empty phone is checked before an empty password, and each has its own toast.
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.login_phone_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone, phone);
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.login_pwd_empty), ShadowToast.getTextOfLatestToast());

        type(login, R.id.pwd, "ginger_99");
        login.findViewById(R.id.login).performClick();
        waitForToast("手机号或密码错误"); // the server's message wins over R.string.login_error
        assertFalse(AppFacade.getInstance().isLoggedIn());
        // A failed login starts no screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.pwd, "ginger_88");
        login.findViewById(R.id.login).performClick();
        assertEquals(HomeTabActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        assertTrue(AppFacade.getInstance().isLoggedIn());
        // The push config holds the MD5 hex of the password, not the password itself.
        assertEquals(GeneralUtils.md5Hex("ginger_88".getBytes()),
                AppFacade.getInstance().getPushConfig().getString(ConfigKey.PWD, ""));
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() throws Exception {
        String phone = newPhone();
        // With null the account is only registered; it gets a password later through the reset
        // screens.
        registerWithPassword(phone, null);
        Activity login = screens.next(screens.start(StubActivity.class, null), LoginActivity.class);
        type(login, R.id.phone, phone);
        Activity sms = screens.next(login, R.id.forget_pwd, RegInputSmsCodeActivity.class);
        // TYPE 1 opens the SMS screen for the forgotten-password flow, and the phone typed on
        // login is carried over.
        assertEquals(1, sms.getIntent().getIntExtra("TYPE", 0));
        assertEquals(phone, text(sms, R.id.phone));

        sms.findViewById(R.id.resend).performClick();
        // The code for this flow is the one logged under reset_pass, not reg.
        type(sms, R.id.code, smsCode(phone, "reset_pass"));
        Activity reset = screens.next(sms, R.id.next, ResetPwdActivity.class);

        // 6 to 16 characters, and only those pwd_regex allows
        type(reset, R.id.pwd, "ab12");
        reset.findViewById(R.id.finish).performClick();
        assertEquals(reset.getString(R.string.reg_pwd_length_error), ShadowToast.getTextOfLatestToast());
        // This one has the right length, but pwd_regex does not allow the space.
        type(reset, R.id.pwd, "ab 12345");
        reset.findViewById(R.id.finish).performClick();
        assertEquals(reset.getString(R.string.reset_pwd_format_error), ShadowToast.getTextOfLatestToast());

        type(reset, R.id.pwd, "new.pass_1");
        reset.findViewById(R.id.finish).performClick();
        // After the reset StubActivity routes back to login, since no one is signed in, and the
        // success toast is already showing.
        login = screens.next(followClearTop(reset), LoginActivity.class);
        assertEquals(reset.getString(R.string.reg_reset_pwd_ok), ShadowToast.getTextOfLatestToast());

        type(login, R.id.phone, phone);
        type(login, R.id.pwd, "new.pass_1");
        login.findViewById(R.id.login).performClick();
        assertEquals(HomeTabActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        assertTrue(AppFacade.getInstance().isLoggedIn());
    }

    @Test
    public void userAgreementOpensFromTheSmsScreen() {
        Activity sms = screens.next(screens.next(screens.start(StubActivity.class, null), LoginActivity.class),
                R.id.reg, RegInputSmsCodeActivity.class);
        Activity agreement = screens.next(sms, R.id.user_agreement_tv, UserAgreementActivity.class);
        // user_agreement_tv is the link on the SMS screen and the text view on the agreement
        // screen.
        String text = text(agreement, R.id.user_agreement_tv);
        assertTrue(text, text.startsWith("姜饼用户协议\n") && text.contains("短信验证码"));
    }

    @Test
    public void passwordRegexAllowsSixToSixteenLettersDigitsAndCommonSymbols() {
        String regex = RuntimeEnvironment.getApplication().getString(R.string.pwd_regex);
        // Lengths 6 and 16 pass; below, length 5 and length 17 fail, as do a space, Chinese
        // characters and a double quote.
        for (String ok : new String[] {"abc123", "Ginger_88!", "a.b,c?d-e+f=g~h@", "(#$%^&*)"}) {
            assertTrue(ok, ok.matches(regex));
        }
        for (String bad : new String[] {"ab123", "abcdefghij1234567", "abc 123", "密码abc123", "abc\"123"}) {
            assertFalse(bad, bad.matches(regex));
        }
    }

    // ---------------------------------------------------------------- driving the screens

    /** StubActivity.launch clears the screens above the launcher: close them, then route again. */
    private Activity followClearTop(Activity from) {
        // The next intent must target StubActivity with CLEAR_TOP; closing every screen at once
        // and starting StubActivity with that intent imitates the clear.
        Intent intent = nextIntent(from);
        assertEquals(StubActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        screens.closeNow();
        return screens.start(StubActivity.class, intent);
    }

    // ---------------------------------------------------------------- arranging the backend

    private static String newPhone() {
        // Modulo 10^8 keeps eight digits: counter 123456789 gives 23456789 and the phone
        // 13923456789.
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** The code the stand-in logged as sent to this phone for this use. */
    private String smsCode(final String phone, final String type) {
        // The trailing space keeps one type from matching a longer type that starts with the same
        // letters.
        final String prefix = "SMS " + phone + " " + type + " ";
        // The screen's request may still be on its way, so the log is polled until a matching line
        // appears.
        waitFor(() -> lastLogged(prefix) != null);
        return lastLogged(prefix).substring(prefix.length());
    }

    private String lastLogged(String prefix) {
        // The last match wins, so after a resend the newest code is returned.
        String found = null;
        for (String line : server.getLog()) {
            if (line.startsWith(prefix)) {
                found = line;
            }
        }
        return found;
    }

    private static String wrong(String code) {
        // Adds one to the last digit and wraps 9 to 0: 482917 becomes 482918, and 482919 becomes
        // 482910; the code needs at least six characters.
        return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
    }

    /** An account made straight at the stand-in, with a password when one is given. */
    private void registerWithPassword(String phone, String password) throws Exception {
        // Registers without the app, so no local login is stored and the screens start signed out.
        post("/TempUser/SMSCode", "{\"action\":\"send\",\"type\":\"reg\",\"phone\":\"" + phone + "\"}");
        post("/TempUser/Account", "{\"action\":\"reg\",\"phone\":\"" + phone + "\",\"nickname\":\"姜\",\"reg_code\":\""
                + smsCode(phone, "reg") + "\"}");
        if (password != null) {
            // A password can only be set through the reset_pass code, so it takes a second SMS and
            // a reset request.
            post("/TempUser/SMSCode", "{\"action\":\"send\",\"type\":\"reset_pass\",\"phone\":\"" + phone + "\"}");
            post("/TempUser/Account", "{\"action\":\"reset_pass\",\"phone\":\"" + phone + "\",\"password\":\""
                    + password + "\",\"reset_pass_code\":\"" + smsCode(phone, "reset_pass") + "\"}");
        }
    }
}
