/*
 * Checks AppFacade's local stores directly, with no server involved. The tests cover per-user
 * stores that follow the logged-in user id, message ordering, the failing of pending messages,
 * conversation unread counts and flags, and tag ranking. login only writes the user id and token
 * into the common settings and returns the facade. Each getter hands out the store of whoever is
 * logged in at that moment, so the tests fetch stores again after every login.
 */
package com.calrelor.ginger.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrelor.ginger.model.config.CommonConfig.CommonConfigKey;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.conversation.ConversationFlags;
import com.calrelor.ginger.model.conversation.ConversationStorage;
import com.calrelor.ginger.model.dao.Conversation;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.Tag;
import com.calrelor.ginger.model.message.MessageStorage;
import com.calrelor.ginger.model.tag.TagRepository;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The store rules the jobs rest on, through AppFacade as MiApplication sets it up. */
@RunWith(RobolectricTestRunner.class)
public class AppStoresTest {

    /**
     * A user switch takes just these two settings writes; the token is built from the uid so each
     * user gets a distinct, non-empty one.
     */
    static AppFacade login(long uid) {
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_LOGIN_USERID, uid);
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_TOKEN, "token" + uid);
        return AppFacade.getInstance();
    }

    /**
     * Status is a parameter so tests can build messages in different states; the rest is fixed,
     * with the talker also written into the data.
     */
    static Message message(long talker, long time, int status) {
        Message m = new Message();
        m.setTalker(talker);
        m.setTalkerType(0);
        m.setSendType(1);
        m.setType("text");
        m.setStatus(status);
        m.setTime(time);
        m.setData("{\"c\":\"hi\",\"s\":" + talker + "}");
        return m;
    }

    @Test
    public void perUserStoresSwitchWithTheLoginWhileGlobalSettingsStay() {
        // User 11 writes one common setting (the phone), one per-user push config value and one
        // per-user message.
        AppFacade facade = login(11);
        facade.getSettings().putCommValue(CommonConfigKey.COMM_PHONE, "13800000000");
        facade.getPushConfig().put(ConfigKey.PWD, "md5-a");
        facade.getMessageStore().insertOrUpdate(message(5, 1000, 0));

        // After switching to 12, both per-user values are absent, while the phone in the common
        // settings is still there.
        facade = login(12);
        assertEquals("", facade.getPushConfig().getString(ConfigKey.PWD, ""));
        assertNull(facade.getMessageStore().getLatestMessage(5, 0));
        assertEquals("13800000000", facade.getSettings().getCommString(CommonConfigKey.COMM_PHONE, ""));

        // Switching back shows that 11's data was kept while 12 was logged in.
        facade = login(11);
        assertEquals("md5-a", facade.getPushConfig().getString(ConfigKey.PWD, ""));
        assertEquals(1000L, (long) facade.getMessageStore().getLatestMessage(5, 0).getTime());
    }

    @Test
    public void messagesAreKeptInTimeOrderPerTalkerAndPendingOnesFailOnLogin() {
        MessageStorage store = login(21).getMessageStore();
        store.insertOrUpdate(message(5, 1000, 0));
        store.insertOrUpdate(message(6, 500, 0));
        // older than the talker's newest: moved just after it
        store.insertOrUpdate(message(5, 900, 1));
        List<Message> latest = store.getLatestMessages(5, 0, 10);
        assertEquals(2, latest.size());
        assertEquals(1000L, (long) latest.get(0).getTime());
        // The 900 message now sits at 1002, two after the talker's newest; getMessagesBefore with
        // 1002 then finds only the 1000 one, and the list comes back oldest first.
        assertEquals(1002L, (long) latest.get(1).getTime());
        assertEquals(1, store.getMessagesBefore(5, 0, 1002, 10).size());

        // Logging in as another user and back makes the store for 21 run its login handling; the
        // status-1 message at 1002 is then expected to read 2.
        login(22);
        store = login(21).getMessageStore();
        assertEquals(2, (int) store.getLatestMessage(5, 0).getStatus());
    }

    @Test
    public void conversationsCountUnreadAndKeepFlags() {
        AppFacade facade = login(31);
        ConversationStorage conversations = facade.getConversationStore();
        Message received = message(7, 2000, 0);
        facade.getMessageStore().insertOrUpdate(received);
        // The unread amount of 2 is passed in; idling the main looper lets the update the store
        // posted land before the count is read.
        conversations.updateLatestMessage(received, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, conversations.getUnreadCount());

        Conversation conversation = conversations.getConversation(7, 0);
        // Two flags are added to the same conversation, then 4 is removed by talker id and type,
        // and the check proves that flag 2 survives the removal.
        ConversationFlags.addFlag(conversation, 4);
        ConversationFlags.addFlag(conversation, 2);
        assertTrue(ConversationFlags.hasFlag(conversations.getConversation(7, 0), 4));
        ConversationFlags.removeFlagById(7, 0, 4);
        assertFalse(ConversationFlags.hasFlag(conversations.getConversation(7, 0), 4));
        assertTrue(ConversationFlags.hasFlag(conversations.getConversation(7, 0), 2));

        conversations.clearUnread(7, 0);
        assertEquals(0, conversations.getUnreadCount());
    }

    @Test
    public void tagsSplitIntoWeightedAndOtherByKind() {
        TagRepository tags = login(41).getTagManager();
        // Three "group" tags weighted 5, 9 and 0, and one "user_like" tag weighted 3.
        tags.saveTags(Arrays.asList(new Tag(1, "猫", "group", 5), new Tag(2, "狗", "group", 9),
                new Tag(3, "雨", "group", 0), new Tag(4, "酒", "user_like", 3)));
        // Popular tags come out heaviest first (2, then 1); the zero-weight tag 3 is the single
        // "other" one, and getTagsByIds mixes kinds.
        List<Tag> popular = tags.getPopularTags("group");
        assertEquals(Arrays.asList(2L, 1L), Arrays.asList(popular.get(0).getTagId(), popular.get(1).getTagId()));
        assertEquals(1, tags.getOtherTags("group").size());
        assertEquals(2, tags.getTagsByIds(Arrays.asList(1L, 4L)).size());
    }
}
