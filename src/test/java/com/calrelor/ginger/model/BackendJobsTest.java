package com.calrelor.ginger.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.account.RegisterTask;
import com.calrelor.ginger.model.account.SmsCodeTask;
import com.calrelor.ginger.model.api.ApiGetNewMessage;
import com.calrelor.ginger.model.api.ApiGetOldMessage;
import com.calrelor.ginger.model.api.ApiSendTextMessage;
import com.calrelor.ginger.model.config.CommonConfig.CommonConfigKey;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.contact.DeleteFriend;
import com.calrelor.ginger.model.contact.MakeFriend;
import com.calrelor.ginger.model.contact.SyncContact;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.group.ApiJoinGroup;
import com.calrelor.ginger.model.group.ApiSetGroup;

import java.io.File;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The backend rules the jobs rest on, through the app's own tasks on ApiQueue, NetworkManager and
 * RestApiEngine against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer server;
    private static int phones = 0;

    @Before
    public void startBackend() throws Exception {
        server = TestBackend.start();
    }

    /** Runs the task through the queue and waits for its result: {errorType, errorCode}. */
    public static int[] run(ApiBase api) throws InterruptedException {
        final int[] result = {-1, -1};
        final boolean[] done = {false};
        ApiListener listener = new ApiListener() {
            @Override
            public void onApiResult(ApiBase apiBase, int error, int code) {
                result[0] = error;
                result[1] = code;
                done[0] = true;
            }
        };
        ApiQueue queue = AppFacade.getInstance().getApiQueue();
        queue.addListener(api.getApiId(), listener);
        queue.enqueue(api);
        for (int i = 0; i < 500 && !done[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        queue.removeListener(api.getApiId(), listener);
        assertTrue("no result for API " + api.getApiId(), done[0]);
        return result;
    }

    private String lastSmsCode(String phone) {
        String code = null;
        for (String line : server.getLog()) {
            String[] parts = line.split(" ");
            if (parts.length == 4 && parts[0].equals("SMS") && parts[1].equals(phone)) {
                code = parts[3];
            }
        }
        return code;
    }

    /** Registers a new account through the SMS code and logs it in; returns its id. */
    private long register(int sex) throws Exception {
        String phone = String.format("139%08d", ++phones + (int) (System.nanoTime() % 1000) * 100);
        run(new SmsCodeTask(SmsCodeTask.SEND, phone, SmsCodeTask.REG, ""));
        File avatar = tmp.newFile();
        assertEquals(0, run(new RegisterTask(phone, avatar.getPath(), "u" + phone.substring(7), lastSmsCode(phone),
                631152000000L, sex, null))[1]);
        return AppFacade.getInstance().getLoginUserId();
    }

    private static void loginAs(long uid, String token) {
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_LOGIN_USERID, uid);
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_TOKEN, token);
    }

    private static String token() {
        return AppFacade.getInstance().getToken();
    }

    @Test
    public void aWrongSmsCodeIsNotVerifiedAndTheRightOneRegisters() throws Exception {
        String phone = "13712345678";
        run(new SmsCodeTask(SmsCodeTask.SEND, phone, SmsCodeTask.REG, ""));
        String code = lastSmsCode(phone);
        assertNotNull(code);
        SmsCodeTask wrong = new SmsCodeTask(SmsCodeTask.CHECK, phone, SmsCodeTask.REG, code.equals("000000") ? "000001" : "000000");
        run(wrong);
        assertFalse(wrong.isVerified());
        SmsCodeTask right = new SmsCodeTask(SmsCodeTask.CHECK, phone, SmsCodeTask.REG, code);
        run(right);
        assertTrue(right.isVerified());

        assertEquals(0, run(new RegisterTask(phone, tmp.newFile().getPath(), "小姜", code, 631152000000L, 1, null))[1]);
        assertTrue(AppFacade.getInstance().isLoggedIn());
        assertEquals(phone, AppFacade.getInstance().getSettings().getCommString(CommonConfigKey.COMM_PHONE, ""));
    }

    @Test
    public void aBadTokenIsRefusedWith3003() throws Exception {
        long uid = register(1);
        loginAs(uid, "not-the-token");
        assertEquals(3003, run(new SyncContact())[1]);
    }

    @Test
    public void aGirlsOnlyGroupRefusesABoyAndTakesAGirl() throws Exception {
        register(0);
        ApiSetGroup create = new ApiSetGroup(ApiSetGroup.ACTION_ADD, "猫咪群", "只收女生", Collections.<Long>emptyList(),
                tmp.newFile("avatar.jpg").getPath(), null, null, 1);
        assertEquals(0, run(create)[1]);
        long groupId = create.getGroupId();

        register(1);
        int[] boy = run(new ApiJoinGroup(groupId));
        assertEquals(3, boy[0]);
        assertEquals(7300, boy[1]);

        register(0);
        ApiJoinGroup girl = new ApiJoinGroup(groupId);
        assertEquals(0, run(girl)[1]);
        assertTrue(girl.isSuccess());
    }

    @Test
    public void newAndOldMessagePagesFillTheLocalStore() throws Exception {
        long a = register(1);
        String tokenA = token();
        long b = register(0);
        String tokenB = token();
        run(new MakeFriend(a, "hi"));
        loginAs(a, tokenA);
        run(new MakeFriend(b, "hi"));
        for (int i = 1; i <= 3; i++) {
            assertEquals(0, run(new ApiSendTextMessage(b, 0, "m" + i))[1]);
        }
        long firstId = AppFacade.getInstance().getMessageStore().getLatestMessages(b, 0, 3).get(0).getServerId();

        loginAs(b, tokenB);
        run(new ApiGetNewMessage(a, 0, firstId));
        List<Message> stored = AppFacade.getInstance().getMessageStore().getLatestMessages(a, 0, 10);
        assertEquals(2, stored.size());
        run(new ApiGetOldMessage(a, 0, stored.get(0).getServerId(), null));
        assertEquals(3, AppFacade.getInstance().getMessageStore().getLatestMessages(a, 0, 10).size());
    }

    @Test
    public void contactSyncBringsOnlyWhatChangedSinceTheStoredVersion() throws Exception {
        long a = register(1);
        String tokenA = token();
        long b = register(0);
        String tokenB = token();
        run(new MakeFriend(a, "hi"));
        loginAs(a, tokenA);
        run(new MakeFriend(b, "hi"));

        loginAs(b, tokenB);
        run(new SyncContact());
        User friend = AppFacade.getInstance().getUserStore().getUser(a);
        assertEquals("friend", friend.getType());
        long version = AppFacade.getInstance().getPushConfig().getLong(ConfigKey.SYNC_CONTACT_VERSION, 0);
        assertTrue(version > 0);

        loginAs(a, tokenA);
        run(new DeleteFriend(b));
        loginAs(b, tokenB);
        run(new SyncContact());
        assertEquals("stranger", AppFacade.getInstance().getUserStore().getUser(a).getType());
        assertTrue(AppFacade.getInstance().getPushConfig().getLong(ConfigKey.SYNC_CONTACT_VERSION, 0) > version);
    }
}
