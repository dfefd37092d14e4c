package com.calrelor.ginger.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.CommonConfig.CommonConfigKey;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.network.NetworkManager;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.StubActivity;
import com.calrelor.ginger.ui.base.ClearEditText;
import com.calrelor.ginger.util.GeneralUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the app's start, through the screens as a user drives them, against the
 * backend stand-in: register, log in, reset a forgotten password, read the user agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private BackendServer server;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void signedOut() throws Exception {
        server = TestBackend.start();
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_LAST_VERSION_NAME, "1.5.5");
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_LOGIN_USERID, -1L);
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_TOKEN, "");
    }

    @After
    public void finishRequestsAndCloseScreens() {
        // the queue outlives the test: a login request left running would hold back the next one
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
        closeScreens();
    }

    private void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void registerWithSmsCodeAndProfileSignsInAndGoesHome() throws Exception {
        String phone = newPhone();
        Activity sms = next(next(start(StubActivity.class, null), LoginActivity.class), R.id.reg,
                RegInputSmsCodeActivity.class);

        // the phone must have 11 digits: sending is refused and next stays off
        type(sms, R.id.phone, phone.substring(0, 10));
        type(sms, R.id.code, "123456");
        sms.findViewById(R.id.resend).performClick();
        assertEquals(sms.getString(R.string.reg_wrong_phone_num), ShadowToast.getTextOfLatestToast());
        assertFalse(sms.findViewById(R.id.next).isEnabled());

        type(sms, R.id.phone, phone);
        sms.findViewById(R.id.resend).performClick();
        String code = smsCode(phone, "reg");
        waitForToast(sms.getString(R.string.reg_req_sms_suc));

        type(sms, R.id.code, wrong(code));
        sms.findViewById(R.id.next).performClick();
        waitForToast(sms.getString(R.string.reg_sms_code_wrong));

        type(sms, R.id.code, code);
        Activity profile = next(sms, R.id.next, RegInputProfileActivity.class);
        assertEquals(phone, profile.getIntent().getStringExtra("PHONE"));

        type(profile, R.id.nickname, "小姜");
        profile.findViewById(R.id.sex).performClick();
        ListView sexes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_list);
        sexes.getAdapter().getView(1, null, sexes).performClick(); // the pre-checked row answers at once
        assertEquals(profile.getString(R.string.reg_input_sex_female), text(profile, R.id.sex));

        profile.findViewById(R.id.birth).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birth.updateDate(1995, 4, 20);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1995-5-20", text(profile, R.id.birth));

        assertFalse(profile.findViewById(R.id.finish).isEnabled());
        profile.findViewById(R.id.avatar).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // from the gallery
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture())));
        assertTrue(profile.findViewById(R.id.finish).isEnabled());

        profile.findViewById(R.id.finish).performClick();
        Activity stub = followClearTop(profile);
        assertTrue(AppFacade.getInstance().isLoggedIn());
        assertEquals(phone, AppFacade.getInstance().getSettings().getCommString(CommonConfigKey.COMM_PHONE, ""));
        User me = AppFacade.getInstance().getUserStore().getUser(AppFacade.getInstance().getLoginUserId());
        assertEquals("小姜", me.getNickname());
        assertEquals(0, (int) me.getSex());
        assertTrue(me.getAvatarUrl(), me.getAvatarUrl().contains("/files/"));
        assertEquals(HomeTabActivity.class.getName(), nextIntent(stub).getComponent().getClassName());
    }

    @Test
    public void logInWithPhoneAndPasswordGoesHome() throws Exception {
        String phone = newPhone();
        registerWithPassword(phone, "ginger_88");
        Activity login = next(start(StubActivity.class, null), LoginActivity.class);

        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.login_phone_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone, phone);
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.login_pwd_empty), ShadowToast.getTextOfLatestToast());

        type(login, R.id.pwd, "ginger_99");
        login.findViewById(R.id.login).performClick();
        waitForToast("手机号或密码错误"); // the server's message wins over R.string.login_error
        assertFalse(AppFacade.getInstance().isLoggedIn());
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.pwd, "ginger_88");
        login.findViewById(R.id.login).performClick();
        assertEquals(HomeTabActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        assertTrue(AppFacade.getInstance().isLoggedIn());
        assertEquals(GeneralUtils.md5Hex("ginger_88".getBytes()),
                AppFacade.getInstance().getPushConfig().getString(ConfigKey.PWD, ""));
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() throws Exception {
        String phone = newPhone();
        registerWithPassword(phone, null);
        Activity login = next(start(StubActivity.class, null), LoginActivity.class);
        type(login, R.id.phone, phone);
        Activity sms = next(login, R.id.forget_pwd, RegInputSmsCodeActivity.class);
        assertEquals(1, sms.getIntent().getIntExtra("TYPE", 0));
        assertEquals(phone, text(sms, R.id.phone));

        sms.findViewById(R.id.resend).performClick();
        type(sms, R.id.code, smsCode(phone, "reset_pass"));
        Activity reset = next(sms, R.id.next, ResetPwdActivity.class);

        // 6 to 16 characters, and only those pwd_regex allows
        type(reset, R.id.pwd, "ab12");
        reset.findViewById(R.id.finish).performClick();
        assertEquals(reset.getString(R.string.reg_pwd_length_error), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.pwd, "ab 12345");
        reset.findViewById(R.id.finish).performClick();
        assertEquals(reset.getString(R.string.reset_pwd_format_error), ShadowToast.getTextOfLatestToast());

        type(reset, R.id.pwd, "new.pass_1");
        reset.findViewById(R.id.finish).performClick();
        login = next(followClearTop(reset), LoginActivity.class);
        assertEquals(reset.getString(R.string.reg_reset_pwd_ok), ShadowToast.getTextOfLatestToast());

        type(login, R.id.phone, phone);
        type(login, R.id.pwd, "new.pass_1");
        login.findViewById(R.id.login).performClick();
        assertEquals(HomeTabActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        assertTrue(AppFacade.getInstance().isLoggedIn());
    }

    @Test
    public void userAgreementOpensFromTheSmsScreen() {
        Activity sms = next(next(start(StubActivity.class, null), LoginActivity.class), R.id.reg,
                RegInputSmsCodeActivity.class);
        Activity agreement = next(sms, R.id.user_agreement_tv, UserAgreementActivity.class);
        String text = text(agreement, R.id.user_agreement_tv);
        assertTrue(text, text.startsWith("姜饼用户协议\n") && text.contains("短信验证码"));
    }

    @Test
    public void passwordRegexAllowsSixToSixteenLettersDigitsAndCommonSymbols() {
        String regex = RuntimeEnvironment.getApplication().getString(R.string.pwd_regex);
        for (String ok : new String[] {"abc123", "Ginger_88!", "a.b,c?d-e+f=g~h@", "(#$%^&*)"}) {
            assertTrue(ok, ok.matches(regex));
        }
        for (String bad : new String[] {"ab123", "abcdefghij1234567", "abc 123", "密码abc123", "abc\"123"}) {
            assertFalse(bad, bad.matches(regex));
        }
    }

    // ---------------------------------------------------------------- driving the screens

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The screen that {@code from} started, checked and brought up. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = nextIntent(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    private <T extends Activity> T next(Activity from, int button, Class<T> cls) {
        from.findViewById(button).performClick();
        return next(from, cls);
    }

    /** StubActivity.launch clears the screens above the launcher: close them, then route again. */
    private Activity followClearTop(Activity from) {
        Intent intent = nextIntent(from);
        assertEquals(StubActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        closeScreens();
        screens.clear();
        return start(StubActivity.class, intent);
    }

    /** Waits for the next started activity, as the network answers on the main looper. */
    private static Intent nextIntent(final Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void waitFor(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity screen, int id, String text) {
        View field = screen.findViewById(id);
        if (field instanceof ClearEditText) {
            ((ClearEditText) field).setText(text);
        } else {
            ((EditText) field).setText(text);
        }
    }

    private static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        return (view instanceof ClearEditText ? ((ClearEditText) view).getText() : ((TextView) view).getText())
                .toString();
    }

    // ---------------------------------------------------------------- arranging the backend

    private static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** The code the stand-in logged as sent to this phone for this use. */
    private String smsCode(final String phone, final String type) {
        final String prefix = "SMS " + phone + " " + type + " ";
        waitFor(() -> lastLogged(prefix) != null);
        return lastLogged(prefix).substring(prefix.length());
    }

    private String lastLogged(String prefix) {
        String found = null;
        for (String line : server.getLog()) {
            if (line.startsWith(prefix)) {
                found = line;
            }
        }
        return found;
    }

    private static String wrong(String code) {
        return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
    }

    /** An account made straight at the stand-in, with a password when one is given. */
    private void registerWithPassword(String phone, String password) throws Exception {
        post("/TempUser/SMSCode", "{\"action\":\"send\",\"type\":\"reg\",\"phone\":\"" + phone + "\"}");
        post("/TempUser/Account", "{\"action\":\"reg\",\"phone\":\"" + phone + "\",\"nickname\":\"姜\",\"reg_code\":\""
                + smsCode(phone, "reg") + "\"}");
        if (password != null) {
            post("/TempUser/SMSCode", "{\"action\":\"send\",\"type\":\"reset_pass\",\"phone\":\"" + phone + "\"}");
            post("/TempUser/Account", "{\"action\":\"reset_pass\",\"phone\":\"" + phone + "\",\"password\":\""
                    + password + "\",\"reset_pass_code\":\"" + smsCode(phone, "reset_pass") + "\"}");
        }
    }

    private static void post(String path, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(NetworkManager.BASE_URL + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            String reply = in.useDelimiter("\\A").next();
            assertTrue(reply, reply.contains("\"code\":0"));
        }
    }

    /** A small JPEG in the gallery. */
    private static File picture() throws Exception {
        File file = File.createTempFile("gallery", ".jpg");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xFF8A3D);
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
