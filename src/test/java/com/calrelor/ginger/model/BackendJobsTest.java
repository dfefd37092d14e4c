/*
 * Runs the app's account, contact, group and message tasks against the shared BackendServer
 * through TestBackend.run. Each test checks the returned {errorType, errorCode} pair and what the
 * task wrote into the local stores. Tests create fresh users with TestBackend.register, which
 * leaves the newest one logged in, and switch between users with Screens.loginAs and the tokens
 * saved right after each registration. startBackend runs before each test so BASE_URL points at
 * the server whatever ran earlier.
 */
package com.calrelor.ginger.model;

import static com.calrelor.ginger.Screens.loginAs;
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

/**
 * The backend rules the jobs rest on, through the app's own tasks on ApiQueue, NetworkManager and
 * RestApiEngine against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = TestBackend.start();
    }

    private static String token() {
        // Read right after register, while that user is still logged in, so the same login can be
        // restored later with loginAs.
        return AppFacade.getInstance().getToken();
    }

    @Test
    public void aWrongSmsCodeIsNotVerifiedAndTheRightOneRegisters() throws Exception {
        String phone = "13712345678";
        TestBackend.run(new SmsCodeTask(SmsCodeTask.SEND, phone, SmsCodeTask.REG, ""));
        String code = TestBackend.smsCode(phone);
        assertNotNull(code);
        // Chooses a six-digit code that is certain to differ from the real one.
        SmsCodeTask wrong = new SmsCodeTask(SmsCodeTask.CHECK, phone, SmsCodeTask.REG, code.equals("000000") ? "000001" : "000000");
        TestBackend.run(wrong);
        assertFalse(wrong.isVerified());
        SmsCodeTask right = new SmsCodeTask(SmsCodeTask.CHECK, phone, SmsCodeTask.REG, code);
        TestBackend.run(right);
        assertTrue(right.isVerified());

        // Registering with the code already checked still succeeds (error code 0) and stores the
        // login and the phone.
        assertEquals(0, TestBackend.run(new RegisterTask(phone, tmp.newFile().getPath(), "小姜", code, 631152000000L, 1, null))[1]);
        assertTrue(AppFacade.getInstance().isLoggedIn());
        assertEquals(phone, AppFacade.getInstance().getSettings().getCommString(CommonConfigKey.COMM_PHONE, ""));
    }

    @Test
    public void aBadTokenIsRefusedWith3003() throws Exception {
        long uid = TestBackend.register(1);
        // Keeps the real user id but swaps in a wrong token, so the refusal can only come from the
        // token.
        loginAs(uid, "not-the-token");
        assertEquals(3003, TestBackend.run(new SyncContact())[1]);
    }

    @Test
    public void aGirlsOnlyGroupRefusesABoyAndTakesAGirl() throws Exception {
        // register leaves this sex-0 user logged in, so the group is created under her account.
        TestBackend.register(0);
        ApiSetGroup create = new ApiSetGroup(ApiSetGroup.ACTION_ADD, "猫咪群", "只收女生", Collections.<Long>emptyList(),
                tmp.newFile("avatar.jpg").getPath(), null, null, 1);
        assertEquals(0, TestBackend.run(create)[1]);
        long groupId = create.getGroupId();

        TestBackend.register(1);
        // The boy registered just before is now logged in; the server is expected to refuse him
        // with error type 3 and code 7300.
        int[] boy = TestBackend.run(new ApiJoinGroup(groupId));
        assertEquals(3, boy[0]);
        assertEquals(7300, boy[1]);

        TestBackend.register(0);
        ApiJoinGroup girl = new ApiJoinGroup(groupId);
        // A second sex-0 user joins the same group id without an error.
        assertEquals(0, TestBackend.run(girl)[1]);
        assertTrue(girl.isSuccess());
    }

    @Test
    public void newAndOldMessagePagesFillTheLocalStore() throws Exception {
        long a = TestBackend.register(1);
        String tokenA = token();
        long b = TestBackend.register(0);
        String tokenB = token();
        // Still logged in as b here, so b befriends a; a then befriends b after the switch.
        TestBackend.run(new MakeFriend(a, "hi"));
        loginAs(a, tokenA);
        TestBackend.run(new MakeFriend(b, "hi"));
        for (int i = 1; i <= 3; i++) {
            assertEquals(0, TestBackend.run(new ApiSendTextMessage(b, 0, "m" + i))[1]);
        }
        // getLatestMessages lists oldest first, so index 0 is m1 and its server id marks where b's
        // fetch starts.
        long firstId = AppFacade.getInstance().getMessageStore().getLatestMessages(b, 0, 3).get(0).getServerId();

        loginAs(b, tokenB);
        // The new-message page after m1 gives b only m2 and m3; the old page before the oldest
        // stored one then adds m1, making three.
        TestBackend.run(new ApiGetNewMessage(a, 0, firstId));
        List<Message> stored = AppFacade.getInstance().getMessageStore().getLatestMessages(a, 0, 10);
        assertEquals(2, stored.size());
        TestBackend.run(new ApiGetOldMessage(a, 0, stored.get(0).getServerId(), null));
        assertEquals(3, AppFacade.getInstance().getMessageStore().getLatestMessages(a, 0, 10).size());
    }

    @Test
    public void contactSyncBringsOnlyWhatChangedSinceTheStoredVersion() throws Exception {
        long a = TestBackend.register(1);
        String tokenA = token();
        long b = TestBackend.register(0);
        String tokenB = token();
        TestBackend.run(new MakeFriend(a, "hi"));
        loginAs(a, tokenA);
        TestBackend.run(new MakeFriend(b, "hi"));

        loginAs(b, tokenB);
        // The first sync brings in a as a friend and stores a positive contact version.
        assertEquals(0, TestBackend.run(new SyncContact())[1]);
        User friend = AppFacade.getInstance().getUserStore().getUser(a);
        assertEquals("friend", friend.getType());
        long version = AppFacade.getInstance().getPushConfig().getLong(ConfigKey.SYNC_CONTACT_VERSION, 0);
        assertTrue(version > 0);

        loginAs(a, tokenA);
        // a deletes b; b's next sync, starting from the stored version, turns a into a stranger
        // and moves the version forward.
        TestBackend.run(new DeleteFriend(b));
        loginAs(b, tokenB);
        assertEquals(0, TestBackend.run(new SyncContact())[1]);
        assertEquals("stranger", AppFacade.getInstance().getUserStore().getUser(a).getType());
        assertTrue(AppFacade.getInstance().getPushConfig().getLong(ConfigKey.SYNC_CONTACT_VERSION, 0) > version);
    }
}
