/*
 * Drives the home screen and the screens it opens under Robolectric against a backend started for
 * each test, checking both what the views show and which POST requests reach the server log. Each
 * test registers and signs in a new user, launches home through StubActivity, then clicks views,
 * sends push broadcasts or writes to stores, and polls with waitFor until the asynchronous result
 * appears. Server effects are checked by taking the log size before an action and scanning only
 * the later entries with posted. The AppFacade singletons (settings, push config, stores, API
 * queue) are shared by the app and the tests, so tests set config keys directly to steer branches
 * such as the create-group tip check.
 */
package com.calrelor.ginger.ui.home;

import static com.calrelor.ginger.Screens.drawableOf;
import static com.calrelor.ginger.Screens.nextIntent;
import static com.calrelor.ginger.Screens.post;
import static com.calrelor.ginger.Screens.text;
import static com.calrelor.ginger.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.calrelor.ginger.R;
import com.calrelor.ginger.Screens;
import com.calrelor.ginger.Screens.Account;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.CommonConfig.CommonConfigKey;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.contact.MakeFriend;
import com.calrelor.ginger.model.conversation.ConversationFlags;
import com.calrelor.ginger.model.dao.Conversation;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.dao.VideoCommentMemo;
import com.calrelor.ginger.model.group.ApiJoinGroup;
import com.calrelor.ginger.model.group.ApiSetGroup;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.StubActivity;
import com.calrelor.ginger.ui.chat.ChatActivity;
import com.calrelor.ginger.ui.contact.ContactListActivity;
import com.calrelor.ginger.ui.contact.VerifyFriendListActivity;
import com.calrelor.ginger.ui.conversation.ConversationFragment;
import com.calrelor.ginger.ui.group.ChooseGroupAttitudeActivity;
import com.calrelor.ginger.ui.group.GroupQueueActivity;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalInfoActivity;
import com.calrelor.ginger.ui.settings.preferences.SettingsChangePasswordActivity;
import com.calrelor.ginger.ui.tag.TagActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home jobs from the app's start against the backend stand-in: the tabs, the sync on resume,
 * the tags a new user must choose, the conversation list, contacts and friend requests, push
 * receipt and back to the background (sign-out on 3003 is HomeSignOutTest).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Every activity a test starts goes through this instance, and closeScreens closes it after
     * each test, so it is per test instance and not static.
     */
    private final Screens screens = new Screens(true);
    /**
     * Replaced in startBackend before every test; posted scans its request log, and tests read the
     * log size before an action so that only newer requests are looked at.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = TestBackend.start();
        // signIn writes the same value again after registering, so the version name is set both
        // before and after a sign-in.
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_LAST_VERSION_NAME, "1.5.5");
    }

    @After
    public void closeScreens() {
        // Runs even when a test fails, so screens one test started do not carry into the next.
        screens.close();
    }

    @Test
    public void homeOpensOnTheGroupTabAndTabsSwitchAndBackGoesToTheBackground() throws Exception {
        signIn();
        HomeTabActivity home = home(false);
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
        // Home opens on the group tab, so only the group tab uses its selected drawable and the
        // conversation tab keeps the plain one.
        assertEquals(HomeTabActivity.TAB_GROUP, pager.getCurrentItem());
        assertEquals(R.drawable.tabbar_message_button, drawableOf(home, R.id.tab_conversation));
        assertEquals(R.drawable.tabbar_home_button_selected, drawableOf(home, R.id.tab_group));
        home.findViewById(R.id.tab_conversation_area).performClick();
        assertEquals(HomeTabActivity.TAB_CONVERSATION, pager.getCurrentItem());
        assertEquals(home.getString(R.string.title_conversation), home.getTitle());

        // Back on home moves the task to the background instead of finishing, which the two
        // asserts below tell apart.
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }

    @Test
    public void createGroupTipShowsOnceWhenTheBackendSaysSo() throws Exception {
        signIn();
        HomeTabActivity home = home(false);
        // A new user's first started screen is the tag screen; checking it here leaves the later
        // started-screen check to find the group-creation screen.
        assertEquals(TagActivity.class.getName(), nextIntent(home).getComponent().getClassName());
        home.findViewById(R.id.tab_group_area).performClick(); // asks the backend (API 38)
        // The first click only asks the backend; the wait ends once the answer has set the tip
        // flag in push config, and no dialog has been shown yet.
        waitFor(() -> AppFacade.getInstance().getPushConfig().getBoolean(ConfigKey.CREATE_GROUP_TIPS, false));
        assertNull(ShadowDialog.getLatestDialog());

        // With the flag now true, the second click shows the tip dialog.
        home.findViewById(R.id.tab_group_area).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("你还没有自己的群，快来创建一个吧！", text(tip.findViewById(R.id.alert_message)));
        tip.findViewById(R.id.bn_alert_positive).performClick(); // on to creating a group (API 39)
        assertFalse(tip.isShowing());
        assertEquals(ChooseGroupAttitudeActivity.class.getName(), nextIntent(home).getComponent().getClassName());

        // Keeping the latest dialog lets the next check prove that the third click made no new
        // one.
        Dialog last = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.tab_group_area).performClick(); // once: no tip, and no new check for 5 days
        assertEquals(last, ShadowDialog.getLatestDialog());
        // The count stays at 1 over three clicks, so the backend was asked only once.
        assertEquals(1, AppFacade.getInstance().getPushConfig().getInt(ConfigKey.CREATE_GROUP_CHECK_COUNT, 0));
    }

    @Test
    public void theTipCheckRunsAtMostOncePerFiveDaysAndTwiceInAll() throws Exception {
        signIn();
        HomeTabActivity home = home(false);
        // Lets the requests from sign-in and home start finish first, so none of them land after
        // the log snapshot below.
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
        // Six days in milliseconds: 6 × 24 × 3600 × 1000 = 518,400,000, older than the five-day
        // gap the test name sets.
        long sixDaysAgo = System.currentTimeMillis() - 6L * 24 * 3600 * 1000;
        // A count of 1 with a six-day-old timestamp makes the check due again.
        AppFacade.getInstance().getPushConfig().put(ConfigKey.CREATE_GROUP_CHECK_COUNT, 1);
        AppFacade.getInstance().getPushConfig().put(ConfigKey.CREATE_GROUP_CHECK_TIMESTAMP, sixDaysAgo);
        int before = server.getLog().size();
        home.findViewById(R.id.tab_group_area).performClick();
        waitFor(() -> posted(before, "/Group/CheckShowCreateGroupTips/"));
        // The second check raises the count to 2, the most the test name allows in all.
        waitFor(() -> AppFacade.getInstance().getPushConfig().getInt(ConfigKey.CREATE_GROUP_CHECK_COUNT, 0) == 2);

        // Resetting the flag and the timestamp leaves only the count of 2 to stop a third check.
        AppFacade.getInstance().getPushConfig().put(ConfigKey.CREATE_GROUP_TIPS, false);
        AppFacade.getInstance().getPushConfig().put(ConfigKey.CREATE_GROUP_CHECK_TIMESTAMP, sixDaysAgo);
        int after = server.getLog().size();
        home.findViewById(R.id.tab_group_area).performClick();
        // Idling the main looper runs work the click posted before the queue is read, so the
        // missing request below is not judged too early.
        ShadowLooper.idleMainLooper();
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
        assertFalse(posted(after, "/Group/CheckShowCreateGroupTips/"));
    }

    @Test
    public void pushesAreDroppedWhileSignedOut() throws Exception {
        signIn();
        // The sign-in's requests must be done before the log size is taken, or their late posts
        // would break the equal-size check.
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0); // the sign-in's own fetches
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_TOKEN, "");
        int before = server.getLog().size();
        push("{\"type\":\"contact\",\"data\":{}}");
        push("{\"type\":\"group\",\"data\":{}}");
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
        // Neither the contact push nor the group push added any request to the server log.
        assertEquals(before, server.getLog().size());
    }

    @Test
    public void profileTabWithoutPasswordLeadsToSettingPassword() throws Exception {
        signIn();
        HomeTabActivity home = home(false);
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
        // The new user has no password, so moving to the self tab brings up a prompt.
        home.findViewById(R.id.tab_self_area).performClick();
        assertEquals(HomeTabActivity.TAB_SELF, pager.getCurrentItem());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.set_pwd_toast), text(prompt.findViewById(R.id.alert_message)));
        prompt.findViewById(R.id.bn_alert_positive).performClick();
        assertEquals(SettingsChangePasswordActivity.class.getName(),
                nextIntent(home).getComponent().getClassName());
        // After the prompt is accepted the pager ends on the conversation tab, not on the self tab
        // it moved to.
        assertEquals(HomeTabActivity.TAB_CONVERSATION, pager.getCurrentItem());
    }

    @Test
    public void everyResumeSyncsAndTheBadgeShowsTheUnreadCount() throws Exception {
        signIn();
        // Clearing the uploaded flag makes the resume upload the push id again, which the later
        // wait watches for.
        AppFacade.getInstance().getPushConfig().put(ConfigKey.PUSH_ID_UPLOADED, false);
        // a video I sent waits for its comments to be checked
        AppFacade.getInstance().getVideoCommentMemoStore().insertOrUpdate(new VideoCommentMemo(null, 7L, 666L, 0, 0L));
        int before = server.getLog().size();
        HomeTabActivity home = home(false);
        // the secretary's welcome is the new user's first unread message
        waitFor(() -> unread(666, 0) == 1);
        TextView badge = (TextView) home.findViewById(R.id.tab_conversation_unread_count_tv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge must match the store's total unread count, not only the secretary
        // conversation's single unread message.
        assertEquals(String.valueOf(AppFacade.getInstance().getConversationStore().getUnreadCount()), text(badge));
        waitFor(() -> AppFacade.getInstance().getPushConfig().getBoolean(ConfigKey.PUSH_ID_UPLOADED, false));
        // The GIF item fetch is waited for as the last of the resume requests; the loop then
        // checks the others were posted after the snapshot.
        waitFor(() -> posted(before, "/Gif/getItems"));
        for (String path : new String[] {"/Tag/GetList", "/User/GetMyContact", "/Message/GetMyUnread/",
                "/Message/GetNewMessage/", "/Gif/getIndex", "/User/SetInfo/", "/Comment/GetVideoComment/"}) {
            assertTrue(path, posted(before, path));
        }
        // Group 101 must have stored items, showing the GIF response was saved and not only
        // requested.
        waitFor(() -> !AppFacade.getInstance().getGifItemInfoStore().queryItemsByGroup(101).isEmpty());
    }

    @Test
    public void aNewUserChoosesLikeThenHateTags() throws Exception {
        signIn();
        HomeTabActivity home = home(false);
        // The tag screen is started for a result, so home can go on to the dislike screen once it
        // returns.
        ShadowActivity.IntentForResult like = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(TagActivity.class.getName(), like.intent.getComponent().getClassName());
        assertEquals("user_like", like.intent.getStringExtra("intent_kind"));
        waitFor(() -> !AppFacade.getInstance().getTagManager().getPopularTags("user_like").isEmpty()); // API 8

        TagActivity likes = screens.start(TagActivity.class, like.intent);
        assertFalse(likes.getActionBar().isShowing()); // the tag screen draws its own bar
        TextView tips = (TextView) likes.findViewById(R.id.tips_tv);
        View save = likes.findViewById(R.id.actionbar_btn_tv);
        // Save starts disabled while nothing is chosen.
        assertFalse(save.isEnabled());
        List<String> chosen = new ArrayList<String>();
        // Four taps against a maximum of three: the fourth is refused and the tips text turns to
        // the maximum message.
        for (int i = 0; i < 4; i++) {
            chosen.add(chooseTag(likes));
        }
        assertEquals(likes.getString(R.string.tag_max_tips, 3), text(tips));
        RecyclerView selected = (RecyclerView) likes.findViewById(R.id.selected_recyclerview);
        assertEquals(3, selected.getAdapter().getItemCount());
        // Tapping the first selected item three times empties the selection; layout runs before
        // each tap because every removal rebinds the list.
        for (int i = 0; i < 3; i++) {
            layout(selected);
            selected.getChildAt(0).performClick();
        }
        assertEquals(likes.getString(R.string.tag_min_tips), text(tips));
        assertFalse(save.isEnabled());

        // Two choices meet the minimum and enable save; the first name is kept to prove the
        // dislike screen leaves it out.
        String first = chooseTag(likes);
        chooseTag(likes);
        assertTrue(save.isEnabled());
        save.performClick(); // API 13
        waitFor(likes::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(likes).getResultCode());
        User me = AppFacade.getInstance().getUserStore().getUser(AppFacade.getInstance().getLoginUserId());
        // The stored user now has two liked tags, so the comma-joined list splits into 2.
        assertEquals(2, me.getLikeTags().split(",").length);

        // Passing RESULT_OK back to home makes it start the dislike screen with the liked tags as
        // its exclude list.
        shadowOf(home).receiveResult(like.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult hate = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("user_hate", hate.intent.getStringExtra("intent_kind"));
        assertEquals(me.getLikeTags(), hate.intent.getStringExtra("intent_exclude_tag"));
        TagActivity hates = screens.start(TagActivity.class, hate.intent);
        for (String name : shownTags(hates)) {
            assertFalse(name, name.equals(first)); // a liked tag can't also be hated
        }
        chooseTag(hates);
        hates.findViewById(R.id.actionbar_btn_tv).performClick();
        waitFor(hates::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(hates).getResultCode());
        me = AppFacade.getInstance().getUserStore().getUser(AppFacade.getInstance().getLoginUserId());
        assertEquals(1, me.getHateTags().split(",").length);
    }

    @Test
    public void conversationRowsOpenChatOrGroupQueueAndLongPressDeletes() throws Exception {
        // The group is made before signIn, so the signed-in user is not its creator.
        long group = groupOfAnother();
        String subject = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(group).getSubject();
        signIn();
        HomeTabActivity home = home(false);
        waitFor(() -> unread(666, 0) == 1);
        push("{\"type\":\"group\",\"data\":{}}"); // a bottle group is picked up (API 31 → 9)
        // Talker type 1 is the group type, the same value the contacts test later finds in a group
        // chat intent.
        waitFor(() -> AppFacade.getInstance().getConversationStore().getConversation(group, 1) != null);
        home.findViewById(R.id.tab_conversation_area).performClick();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.convlist_recyclerview);

        // A bottle group row shows a fixed tip in place of a last message.
        View bottle = row(list, subject);
        assertEquals(home.getString(R.string.bottle_tips), text(bottle.findViewById(R.id.content_tv)));
        View secretary = row(list, "姜小秘");
        assertTrue(text(secretary.findViewById(R.id.content_tv)).endsWith("欢迎来到姜饼！有什么问题随时找我～"));
        assertEquals(View.VISIBLE, secretary.findViewById(R.id.unread_count_tv).getVisibility());
        assertEquals("1", text(secretary.findViewById(R.id.unread_count_tv)));
        assertEquals(View.GONE, secretary.findViewById(R.id.mute_iv).getVisibility());

        // Tapping the group row opens the group queue rather than chat, carrying the group id.
        bottle.performClick();
        Intent queue = nextIntent(home);
        assertEquals(GroupQueueActivity.class.getName(), queue.getComponent().getClassName());
        assertEquals(group, queue.getLongExtra("intent_group_id", 0));
        secretary.performClick();
        Intent chat = nextIntent(home);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(666L, chat.getLongExtra("chat_talker", 0));
        assertEquals(0, chat.getIntExtra("chat_talkertype", -1));

        // The row count is taken before deleting; the long press opens the context menu, and item
        // 0 is the one that deletes.
        int rows = list.getAdapter().getItemCount();
        assertTrue(secretary.performLongClick());
        conversations(home).onContextItemSelected(new RoboMenuItem(0));
        assertNull(AppFacade.getInstance().getConversationStore().getConversation(666, 0));
        // The list loses one row and the badge falls back to the store's remaining unread count.
        assertEquals(rows - 1, layout(list).getAdapter().getItemCount());
        assertEquals(String.valueOf(AppFacade.getInstance().getConversationStore().getUnreadCount()),
                text(home.findViewById(R.id.tab_conversation_unread_count_tv)));
    }

    @Test
    public void rowsShowMutedUnreadAsADotAndPrefixCapCountsAndShowFlags() throws Exception {
        signIn();
        HomeTabActivity home = home(false);
        waitFor(() -> unread(666, 0) == 1);
        home.findViewById(R.id.tab_conversation_area).performClick();
        long now = System.currentTimeMillis();
        // A settings flag of 1 gives a muted row, as its mute icon shows below; 0 leaves the group
        // unmuted.
        AppFacade.getInstance().getGroupInfoStore().save(group(9001L, "静音群", 1));
        AppFacade.getInstance().getGroupInfoStore().save(group(9002L, "热闹群", 0));
        AppFacade.getInstance().getConversationStore().saveConversation(
                new Conversation(null, 9001L, 1, now, 5, "在吗", 0));
        AppFacade.getInstance().getConversationStore().saveConversation(
                new Conversation(null, 9002L, 1, now, 120, "大家好", 2)); // someone mentioned me
        Conversation secretary = AppFacade.getInstance().getConversationStore().getConversation(666, 0);
        // Flag 1 on the secretary conversation changes its row to the video entrance text with the
        // status icon.
        ConversationFlags.addFlag(secretary, 1); // a new comment on my video
        RecyclerView list = (RecyclerView) home.findViewById(R.id.convlist_recyclerview);

        View muted = row(list, "静音群");
        assertEquals(View.VISIBLE, muted.findViewById(R.id.mute_iv).getVisibility());
        assertEquals(View.VISIBLE, muted.findViewById(R.id.unread_dot).getVisibility());
        assertEquals(View.GONE, muted.findViewById(R.id.unread_count_tv).getVisibility());
        // A muted row hides the count badge, shows a dot, and puts the count in brackets before
        // the message: 5 unread gives [5条] then the text.
        assertEquals("[5条]在吗", text(muted.findViewById(R.id.content_tv)));
        View busy = row(list, "热闹群");
        // 120 unread is over the row's cap, so it shows as 99+.
        assertEquals("99+", text(busy.findViewById(R.id.unread_count_tv)));
        assertEquals(home.getString(R.string.at_someone_tips), text(busy.findViewById(R.id.status_tv)));
        assertEquals(View.VISIBLE, busy.findViewById(R.id.status_tv).getVisibility());
        assertEquals("大家好", text(busy.findViewById(R.id.content_tv)));
        View video = row(list, "姜小秘");
        assertEquals(home.getString(R.string.video_entrance), text(video.findViewById(R.id.content_tv)));
        assertEquals(View.VISIBLE, video.findViewById(R.id.status_iv).getVisibility());
        // The tab badge also caps: the total includes the 120 unread, so it reads 99+.
        assertEquals("99+", text(home.findViewById(R.id.tab_conversation_unread_count_tv)));
    }

    @Test
    public void contactsListGroupsAndFriendsAndAcceptingARequestMakesFriends() throws Exception {
        long group = groupOfAnother();
        Account asker = Screens.register(0);
        Account friend = Screens.register(0);
        long me = signIn();
        // The join must return 0 as the second entry of the run result.
        assertEquals(0, TestBackend.run(new ApiJoinGroup(group))[1]);
        // The asker's request carries words; the friend's request is accepted through MakeFriend,
        // so only the asker's stays open.
        post(asker, "/User/MakeFriends/", "{\"user_id\":" + me + ",\"words\":\"hi\"}");
        post(friend, "/User/MakeFriends/", "{\"user_id\":" + me + "}");
        assertEquals(0, TestBackend.run(new MakeFriend(friend.id, ""))[1]);
        HomeTabActivity home = home(false);
        // both requests are new here, the one already answered too
        waitFor(() -> AppFacade.getInstance().getVerifyFriendStore().getUnreadCount() == 2);

        assertTrue(AppFacade.getInstance().getPushConfig().getBoolean(ConfigKey.VERIFY_FRIEND_UNREAD_HOME, false));
        home.findViewById(R.id.tab_conversation_area).performClick();
        // Menu item 1 on the conversation tab opens contacts and clears the home friend-request
        // flag.
        shadowOf(home).clickMenuItem(1);
        assertFalse(AppFacade.getInstance().getPushConfig().getBoolean(ConfigKey.VERIFY_FRIEND_UNREAD_HOME, false));
        ContactListActivity contacts = screens.next(home, ContactListActivity.class);
        // The first recycler is the groups page; its first row is the joined group, which opens a
        // group chat of type 1.
        layout(findRecycler(contacts, 0)).getChildAt(0).performClick();
        Intent chat = nextIntent(contacts);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group, chat.getLongExtra("chat_talker", 0));
        assertEquals(1, chat.getIntExtra("chat_talkertype", -1));

        contacts.findViewById(R.id.tab_friend).performClick();
        RecyclerView friends = (RecyclerView) contacts.findViewById(R.id.contact_list);
        layout(friends);
        assertEquals(2, friends.getAdapter().getItemCount()); // the new-friends row, then one friend
        // The new-friends row counts both requests as unread, the answered one too.
        assertEquals("2", text(friends.getChildAt(0).findViewById(R.id.unread)));
        View row = friends.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.section).getVisibility());
        assertEquals("U", text(row.findViewById(R.id.section)));
        row.performClick();
        Intent info = nextIntent(contacts);
        assertEquals(PersonalInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(friend.id, info.getLongExtra("settings_intent_personal_info_talker", 0));

        friends.getChildAt(0).performClick();
        VerifyFriendListActivity requests = screens.next(contacts, VerifyFriendListActivity.class);
        RecyclerView asks = layout(findRecycler(requests, 0));
        assertEquals(2, asks.getChildCount());
        // The order of the two requests is not fixed, so the open one is found by its visible
        // accept button and the other index is 1 minus it.
        int open = asks.getChildAt(0).findViewById(R.id.accept_btn).getVisibility() == View.VISIBLE ? 0 : 1;
        assertEquals(View.VISIBLE, asks.getChildAt(1 - open).findViewById(R.id.accepted).getVisibility());
        assertEquals("hi", text(asks.getChildAt(open).findViewById(R.id.words)));
        // The friend's request was sent without words, so its row shows empty text.
        assertEquals("", text(asks.getChildAt(1 - open).findViewById(R.id.words)));
        asks.getChildAt(open).findViewById(R.id.accept_btn).performClick(); // API 10, then the contacts sync
        waitFor(() -> "friend".equals(AppFacade.getInstance().getUserStore()
                .getUser(asker.id).getType()));
        View accepted = layout(asks).getChildAt(open);
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.accepted).getVisibility());
        assertEquals(View.GONE, accepted.findViewById(R.id.accept_btn).getVisibility());
        // After the contacts sync the friends list grows from two rows to three.
        assertEquals(3, friends.getAdapter().getItemCount());
    }

    @Test
    public void pushesStartTheirFetchesAndAMessageNotificationOpensTheConversationTab() throws Exception {
        Account sender = Screens.register(0);
        long me = signIn();
        post(sender, "/User/MakeFriends/", "{\"user_id\":" + me + "}");
        assertEquals(0, TestBackend.run(new MakeFriend(sender.id, ""))[1]);
        AppFacade.getInstance().getPushConfig().put(ConfigKey.PUSH_ID_UPLOADED, false);
        int before = server.getLog().size();

        Context app = RuntimeEnvironment.getApplication();
        // The registration broadcast makes the app store this id as the push id and upload it,
        // which the wait and assert check.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "0123456789abcdef"));
        waitFor(() -> AppFacade.getInstance().getPushConfig().getBoolean(ConfigKey.PUSH_ID_UPLOADED, false));
        assertEquals("0123456789abcdef", AppFacade.getInstance().getPushId());

        push("{\"type\":\"contact\",\"data\":{}}");
        waitFor(() -> posted(before, "/User/GetMyContact"));

        post(sender, "/Message/SendTextMessage/", "{\"target\":" + me + ",\"target_type\":\"user\",\"content\":\"在吗\"}");
        // The message push names the sender and target; handling it fetches the text just sent and
        // makes a type 0 conversation with the sender.
        push("{\"type\":\"message\",\"data\":{\"target_type\":\"user\",\"sender\":" + sender.id + ",\"target\":" + me + "}}");
        long from = sender.id;
        waitFor(() -> AppFacade.getInstance().getConversationStore().getConversation(from, 0) != null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // Finds the notification by its content text among all shown ones; if several match, the
        // last is kept.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if ("你有新消息".equals(shadowOf(notification).getContentText().toString())) {
                shown = notification;
            }
        }
        assertNotNull(shown);
        AppFacade.getInstance().getCache().notifyFriendRequest(); // its notice leaves this one's tap working
        assertFalse(shadowOf(shown.contentIntent).isCanceled());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(StubActivity.class.getName(), tap.getComponent().getClassName());

        // Starting StubActivity with the tapped intent leads on to home, which then opens on the
        // conversation tab.
        HomeTabActivity home = screens.next(screens.start(StubActivity.class, tap), HomeTabActivity.class);
        assertEquals(HomeTabActivity.TAB_CONVERSATION, ((ViewPager) home.findViewById(R.id.home_pager)).getCurrentItem());
        assertEquals(R.drawable.tabbar_message_button_selected, drawableOf(home, R.id.tab_conversation));
        // The selected tab is also drawn in the theme colour, not only with the selected drawable.
        assertEquals(home.getResources().getColor(R.color.app_theme_color),
                ((TextView) home.findViewById(R.id.tab_conversation_tv)).getCurrentTextColor());
    }

    // ---------------------------------------------------------------- driving the screens

    private HomeTabActivity home(boolean fromNotification) {
        // The flag goes in as an extra for home to read; every test here passes false, and the
        // notification case arrives through the tapped intent instead.
        Intent launch = new Intent().putExtra("intent_from_notification", fromNotification);
        return screens.next(screens.start(StubActivity.class, launch), HomeTabActivity.class);
    }

    /**
     * Returns the first attached ConversationFragment and fails the test when home holds none.
     */
    private static ConversationFragment conversations(HomeTabActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationFragment) {
                return (ConversationFragment) fragment;
            }
        }
        throw new AssertionError("no conversation page");
    }

    /** The index-th RecyclerView that a support fragment of the screen shows. */
    private static RecyclerView findRecycler(android.support.v4.app.FragmentActivity screen, int index) {
        List<RecyclerView> found = new ArrayList<RecyclerView>();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Only fragments whose root view is itself a RecyclerView count, so the index follows
            // fragment order and null entries are skipped.
            if (fragment != null && fragment.getView() instanceof RecyclerView) {
                found.add((RecyclerView) fragment.getView());
            }
        }
        // An index past the found lists throws from get, which fails the test.
        return found.get(index);
    }

    private static RecyclerView layout(RecyclerView list) {
        // Idling first lets adapter changes posted to the main looper land before the list is
        // measured at 480 by 1600.
        ShadowLooper.idleMainLooper();
        return Screens.layout(list, 480, 1600);
    }

    /** The conversation row of this talker name, once it shows. */
    private static View row(RecyclerView list, String name) {
        // Polls for up to 10 seconds, laying the list out again on each pass because rows arrive
        // from background store updates.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (name.equals(text(list.getChildAt(i).findViewById(R.id.nickname_tv)))) {
                    return list.getChildAt(i);
                }
            }
        }
        // Reached only after the deadline passes with no row whose nickname text matches exactly.
        throw new AssertionError("no row of " + name);
    }

    /** Taps the first tag still offered; returns its name. */
    private static String chooseTag(Activity screen) {
        RecyclerView tags = layout((RecyclerView) screen.findViewById(R.id.tag_recyclerview));
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Each tag row holds up to three cells; hidden cells are skipped and the first visible
            // one in row order is tapped.
            for (int area : new int[] {R.id.tag_left_area, R.id.tag_middle_area, R.id.tag_right_area}) {
                View view = tags.getChildAt(i).findViewById(area);
                if (view.getVisibility() == View.VISIBLE) {
                    // The name is read from the view's tag data before the click, so it is the
                    // name of the cell actually tapped.
                    String name = ((com.calrelor.ginger.model.dao.Tag) view.getTag(R.id.tag_data)).getName();
                    view.performClick();
                    return name;
                }
            }
        }
        throw new AssertionError("no tag offered");
    }

    private static List<String> shownTags(Activity screen) {
        RecyclerView tags = layout((RecyclerView) screen.findViewById(R.id.tag_recyclerview));
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Reads all three name slots of every laid-out row whatever their visibility, so the
            // list can hold text from hidden slots.
            for (int area : new int[] {R.id.tag_name_left_tv, R.id.tag_name_middle_tv, R.id.tag_name_right_tv}) {
                names.add(text(tags.getChildAt(i).findViewById(area)));
            }
        }
        return names;
    }

    private static GroupInfo group(long id, String subject, int settingsFlag) {
        // Builds a group the signed-in user is a member of, with an empty avatar; the settings
        // flag decides whether its row shows as muted.
        GroupInfo group = new GroupInfo(id);
        group.setSubject(subject);
        group.setAvatar("");
        group.setIsMember(true);
        group.setSettingsFlag(settingsFlag);
        return group;
    }

    private static int unread(long talker, int type) {
        Conversation conversation = AppFacade.getInstance().getConversationStore().getConversation(talker, type);
        // Returns -1 when there is no conversation or no stored count yet, so waits for a value of
        // 1 keep polling.
        return conversation == null || conversation.getUnreadCount() == null ? -1 : conversation.getUnreadCount();
    }

    private static void push(String message) {
        // Sends the custom-message broadcast that push handling listens for, then idles the main
        // looper so the receiver runs before the caller goes on.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
        ShadowLooper.idleMainLooper();
    }

    // ---------------------------------------------------------------- arranging the backend

    /** A new user, signed in here; returns its id. */
    private static long signIn() throws Exception {
        long id = TestBackend.register(1);
        // Written again after registering, matching the value set in startBackend.
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_LAST_VERSION_NAME, "1.5.5");
        return id;
    }

    /** A group another user made. */
    private static long groupOfAnother() throws Exception {
        TestBackend.register(0);
        // A temporary file gives the group a real avatar path to upload.
        File avatar = File.createTempFile("group", ".jpg");
        // The nanoTime remainder adds a suffix of up to four digits, so groups made in one run get
        // different subjects; topic 41 is the only list entry.
        ApiSetGroup create = new ApiSetGroup(ApiSetGroup.ACTION_ADD, "周末爬山" + System.nanoTime() % 10000, "一起去爬山",
                Collections.singletonList(41L), avatar.getPath(), null, null, 0);
        assertEquals(0, TestBackend.run(create)[1]);
        List<com.calrelor.ginger.model.dao.GroupInfo> mine = AppFacade.getInstance().getGroupInfoStore().getGroups();
        // The new group is taken as the last entry of the store's group list.
        return mine.get(mine.size() - 1).getGroupId();
    }

    private boolean posted(int from, String path) {
        List<String> log = server.getLog();
        for (int i = from; i < log.size(); i++) {
            // An entry matches only if the whole line equals POST, the path and 0, so a path that
            // is only a prefix of another does not match.
            if (log.get(i).equals("POST " + path + " 0")) {
                return true;
            }
        }
        return false;
    }
}
