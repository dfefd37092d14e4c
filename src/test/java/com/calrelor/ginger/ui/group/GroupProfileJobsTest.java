/*
 * Tests the group profile and membership flows against the test backend: viewing, joining through
 * the queue, muting, quitting, the owner's edits and member removal, and bottle groups. Setup uses
 * the app's own requests run through TestBackend. ownedGroup registers an owner and creates a
 * group, and member registers a user who joins. Every register switches the signed-in user, so the
 * last one registered is the one viewing the screens. Screens start directly from intents, one
 * Screens instance tracks them and closes them after each test, and waitFor awaits asynchronous
 * results. Conversation rows are built by binding ConversationAdapter by hand.
 */
package com.calrelor.ginger.ui.group;

import static com.calrelor.ginger.Screens.loginAs;
import static com.calrelor.ginger.Screens.nextIntent;
import static com.calrelor.ginger.Screens.picture;
import static com.calrelor.ginger.Screens.text;
import static com.calrelor.ginger.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.Screens;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.conversation.ConversationFlags;
import com.calrelor.ginger.model.dao.Conversation;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.group.ApiGetTopGroupList;
import com.calrelor.ginger.model.group.ApiJoinGroup;
import com.calrelor.ginger.model.group.ApiPickBottleGroup;
import com.calrelor.ginger.model.group.ApiSetGroup;
import com.calrelor.ginger.model.group.GroupHelper;
import com.calrelor.ginger.network.NetworkManager;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.chat.ChatActivity;
import com.calrelor.ginger.ui.conversation.ConversationAdapter;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalInfoActivity;
import com.calrelor.ginger.ui.webview.CustomUrlHandler;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Group profile and membership against the backend stand-in: view a profile, join through the
 * queue, mute, quit, the owner's edits and member removal, and bottle groups.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupProfileJobsTest {
    /**
     * Tracks the activities a test starts so finishRequestsAndCloseScreens can close them all.
     */
    private final Screens screens = new Screens();

    /** Users made by a test: id and token, to sign in as each in turn. */
    private long ownerId;
    /**
     * Set by ownedGroup together with ownerId, so a test can sign back in as the owner with
     * loginAs after later register calls have switched users.
     */
    private String ownerToken;

    @Before
    public void startBackend() throws Exception {
        // These tests start screens directly from intents rather than through the app's start.
        TestBackend.start();
    }

    @After
    public void finishRequestsAndCloseScreens() {
        screens.close();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void aLinkOpensTheProfileWithOwnerFirstMembersSplitAndBadge() throws Exception {
        // The owner is sex 1 and the group has permission 1, shown as girls only; a sex-0 user
        // joins, then another sex-0 user who is not a member signs in to view the profile.
        long groupId = ownedGroup(1, "猫咪群", "只收女生", 1);
        long girl = TestBackend.register(0);
        TestBackend.run(new ApiJoinGroup(groupId));
        TestBackend.register(0);

        Activity web = screens.start(Activity.class, null);
        // a link in a web page under the app's root host is opened in the app, not loaded
        assertFalse(new CustomUrlHandler("http://www.chatapp.example/").handleUrl(web, "gingerchat://groupinfo/" + groupId));
        Activity profile = screens.next(web, GroupProfileActivity.class);
        waitFor(() -> text(profile, R.id.subject).equals("猫咪群"));
        // The viewer is not a member, so the button offers to join.
        waitFor(() -> profile.getString(R.string.group_profile_join_chat).equals(text(profile, R.id.enter_button)));

        assertEquals(profile.getString(R.string.group_profile_id, groupId), text(profile, R.id.id));
        assertEquals("只收女生", text(profile, R.id.intro_tv));
        assertEquals(profile.getString(R.string.app_name), text(profile, R.id.tag));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.permission_only_girl).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.permission_only_boy).getVisibility());
        // one boy of two: the girls' bar starts half way along
        int size = profile.getResources().getDimensionPixelSize(R.dimen.group_info_count_size);
        View female = profile.findViewById(R.id.female_tv);
        // Two members, one of each sex: the female bar's left margin is half of
        // group_info_count_size, size/2.
        assertEquals(size / 2, ((ViewGroup.MarginLayoutParams) female.getLayoutParams()).leftMargin);

        // the strip: the owner in the owner's slot, then the girl, whose profile was fetched
        LinearLayout strip = (LinearLayout) profile.findViewById(R.id.member_list);
        // Two avatars in the strip, the owner first; the girl's user record appearing in the store
        // shows that the profile fetched her.
        waitFor(() -> strip.getChildCount() == 2);
        assertNotNull(strip.getChildAt(0).findViewById(R.id.avatar_iv));
        waitFor(() -> AppFacade.getInstance().getUserStore().getUser(girl) != null);

        profile.findViewById(R.id.member_view).performClick();
        Activity list = screens.next(profile, GroupMemberListActivity.class);
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.member_list)).getAdapter().getItemCount());
        // The viewer is not the owner, so menu item 0 is not handled and returns false.
        assertFalse(shadowOf(list).clickMenuItem(0)); // only the owner may delete
    }

    @Test
    public void aNonMemberJoinsThroughTheQueueAndAMemberEntersDirectly() throws Exception {
        long groupId = ownedGroup(1, "篮球群", "", 0);
        // joinableProfile signs in a new sex-1 user who is not a member and waits until the join
        // button is enabled.
        Activity profile = joinableProfile(groupId);
        assertEquals(profile.getString(R.string.group_card_default_intro), text(profile, R.id.intro_tv));
        profile.findViewById(R.id.enter_button).performClick();
        Activity queue = screens.next(profile, GroupQueueActivity.class);

        // the chat opens only after the two-second wait, once the join has succeeded
        waitFor(() -> GroupInfo(groupId) != null && Boolean.TRUE.equals(GroupInfo(groupId).getIsMember()));
        assertNull(shadowOf(queue).peekNextStartedActivity());
        // Even with the join done, nothing starts before two seconds; after them the chat is
        // started and the queue finishes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent chat = nextIntent(queue);
        assertChat(chat, groupId);
        assertTrue(queue.isFinishing());

        // A fresh profile now sees the membership and enters the chat directly.
        Activity again = profile(groupId);
        waitFor(() -> again.getString(R.string.group_profile_enter_chat).equals(text(again, R.id.enter_button)));
        again.findViewById(R.id.enter_button).performClick();
        assertChat(nextIntent(again), groupId);
    }

    @Test
    public void aJoinAnsweredOnlyAfterTheQueueHasClosedReportsToNoScreen() throws Exception {
        long groupId = ownedGroup(1, "篮球群", "", 0);
        Activity profile = joinableProfile(groupId);
        // Saved so the finally block restores the backend address even if an assertion fails.
        String server = NetworkManager.BASE_URL;
        // a server that takes the join and answers nothing until it goes away
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NetworkManager.BASE_URL = "http://127.0.0.1:" + slow.getLocalPort();
            profile.findViewById(R.id.enter_button).performClick();
            Activity queue = screens.next(profile, GroupQueueActivity.class);
            // The queue gives up after two seconds and finishes, then it is closed while the join
            // is still open.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertTrue(queue.isFinishing());
            screens.closeLast();
        } finally {
            NetworkManager.BASE_URL = server;
        }
        // Closing the socket ends the open join; waiting until no request runs lets its failure
        // arrive after the queue is gone, and the test expects that to pass without error.
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
    }

    @Test
    public void aMemberMutesTheGroupAndTheConversationListShowsIt() throws Exception {
        long groupId = ownedGroup(1, "读书群", "一起读书", 0);
        // member leaves the sex-0 joiner signed in, so the viewer is a member.
        member(groupId, 0);
        Activity profile = profile(groupId);
        waitFor(() -> profile.getString(R.string.group_profile_enter_chat).equals(text(profile, R.id.enter_button)));
        assertFalse(GroupHelper.isMuted(groupId));
        // Not muted, item 1 has the notify-open title; after the tap it switches to the
        // notify-close title.
        assertEquals(profile.getString(R.string.group_menu_msg_notify_open), menuTitle(profile, 1));

        assertTrue(shadowOf(profile).clickMenuItem(1));
        waitFor(() -> GroupHelper.isMuted(groupId));
        waitFor(() -> profile.getString(R.string.group_menu_msg_notify_close).equals(menuTitle(profile, 1)));
        // A group conversation (talker type 1) with three unread messages is saved so its row can
        // be bound.
        Conversation conversation = new Conversation();
        conversation.setTalker(groupId);
        conversation.setTalkerType(1);
        conversation.setUnreadCount(3);
        conversation.setTime(System.currentTimeMillis());
        AppFacade.getInstance().getConversationStore().saveConversation(conversation);
        // Muted, the bound row shows the mute icon.
        assertEquals(View.VISIBLE, conversationRow(profile, groupId).findViewById(R.id.mute_iv).getVisibility());

        // A second tap on item 1 unmutes, and a row bound after that hides the icon.
        assertTrue(shadowOf(profile).clickMenuItem(1));
        waitFor(() -> !GroupHelper.isMuted(groupId));
        assertEquals(View.GONE, conversationRow(profile, groupId).findViewById(R.id.mute_iv).getVisibility());
    }

    @Test
    public void aMemberQuitsAfterTheConfirmAndGoesHomeWithoutTheConversation() throws Exception {
        long groupId = ownedGroup(1, "跑步群", "", 0);
        member(groupId, 0);
        // Saved before quitting so the test can check that quitting removes it.
        Conversation conversation = new Conversation();
        conversation.setTalker(groupId);
        conversation.setTalkerType(1);
        conversation.setTime(System.currentTimeMillis());
        AppFacade.getInstance().getConversationStore().saveConversation(conversation);

        Activity profile = profile(groupId);
        waitFor(() -> profile.getString(R.string.group_profile_enter_chat).equals(text(profile, R.id.enter_button)));
        // Menu item 2 asks to quit; nothing changes until the dialog's positive button is pressed.
        assertTrue(shadowOf(profile).clickMenuItem(2));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.bn_alert_positive).performClick();

        // After the confirm the screen goes home with CLEAR_TOP, the conversation is gone, and the
        // stored group info no longer marks the viewer as a member.
        Intent home = nextIntent(profile);
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(AppFacade.getInstance().getConversationStore().getConversation(groupId, 1));
        assertFalse(GroupInfo(groupId).getIsMember());
    }

    @Test
    public void afterCreatingTheOwnerSetsTheWelcomeThenEditsTheCard() throws Exception {
        long groupId = ownedGroup(1, "摄影群", "拍照", 0);
        // Kept to show later that saving a gallery picture replaced the avatar.
        String oldAvatar = GroupInfo(groupId).getAvatar();

        // the create screen opens the new group's profile, which opens the welcome editor
        Intent created = groupIntent(GroupProfileActivity.class, groupId).putExtra("intent_jump_to_set_welcome", true);
        Activity profile = screens.start(GroupProfileActivity.class, created);
        Activity welcome = screens.next(profile, SetGroupWelcomeActivity.class);
        EditText text = (EditText) welcome.findViewById(R.id.input_edittext);
        StringBuilder longText = new StringBuilder();
        // Seven copies of the eight-character line make 56 characters; the field keeps 50 and its
        // counter reads 50/50.
        for (int i = 0; i < 7; i++) { // 56 characters
            longText.append("欢迎来到摄影群！");
        }
        text.setText(longText);
        assertEquals(50, text.length());
        assertEquals("50/50", text(welcome, R.id.input_length));
        // Leading and trailing spaces are trimmed from the welcome that is saved.
        text.setText("  欢迎新朋友  ");
        assertTrue(shadowOf(welcome).clickMenuItem(0));
        waitFor(() -> "欢迎新朋友".equals(GroupInfo(groupId).getWelcomeMsg()));
        // 600 ms of looper time lets the editor finish after the save.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(welcome.isFinishing());

        // Menu item 3 opens UpdateGroupCardActivity for the owner.
        assertTrue(shadowOf(profile).clickMenuItem(3)); // the owner's "edit"
        Activity card = screens.next(profile, UpdateGroupCardActivity.class);
        View save = card.findViewById(R.id.actionbar_btn_tv);
        // Save stays disabled until something on the card changes.
        assertFalse(save.isEnabled());
        card.findViewById(R.id.group_declaration_tv).performClick();
        // The declaration input is limited to 15 characters; a result with a line break is fed
        // back as if typed.
        Intent input = shadowOf(card).getNextStartedActivity();
        assertEquals(15, input.getIntExtra("intent_max_length", 0));
        shadowOf(card).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("intent_input_text", "拍风景\n拍人"));
        card.findViewById(R.id.group_permission_area).performClick();
        ListView permissions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_list);
        ShadowLooper.idleMainLooper(); // lays the dialog's rows out
        // Row 1 of the permission list is boys only, stored as permission 2.
        permissions.getChildAt(1).performClick(); // boys only, after the check mark moves
        // 300 ms lets the dialog close and the label update.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(card.getString(R.string.group_permission_only_boy), text(card, R.id.group_permission_tv));
        card.findViewById(R.id.group_avatar).performClick();
        // Item 1 of the avatar dialog starts the gallery; its result carries a file URI to the
        // picture.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // from the gallery
        Intent gallery = shadowOf(card).getNextStartedActivity();
        shadowOf(card).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        assertTrue(save.isEnabled());
        save.performClick();
        // The line break in the declaration is saved as a space.
        waitFor(() -> "拍风景 拍人".equals(GroupInfo(groupId).getIntro()));
        assertEquals(2, (int) GroupInfo(groupId).getPermission());
        assertFalse(oldAvatar.equals(GroupInfo(groupId).getAvatar()));
        // The card screen finishes once 600 ms of looper time has passed after the save.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(card.isFinishing());
    }

    @Test
    public void theOwnerRemovesAMemberInSelectionModeAndARowOpensAProfile() throws Exception {
        long groupId = ownedGroup(1, "吉他群", "", 0);
        // Two members join, and the last of them stays signed in.
        long boy = member(groupId, 1);
        long girl = member(groupId, 0);
        // Switches back to the owner, who is the one allowed to delete here.
        loginAs(ownerId, ownerToken);
        Activity profile = profile(groupId);
        LinearLayout strip = (LinearLayout) profile.findViewById(R.id.member_list);
        waitFor(() -> strip.getChildCount() == 3);

        profile.findViewById(R.id.member_view).performClick();
        Activity list = screens.next(profile, GroupMemberListActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.member_list);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Row 1 is a member; tapping it opens that member's personal info with the group id.
        rows.getChildAt(1).performClick();
        Intent person = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(groupId, person.getLongExtra("settings_intent_personal_info_from_group_id", -1));
        // The talker extra records which member was picked, for the removal check at the end.
        long picked = person.getLongExtra("settings_intent_personal_info_talker", -1);

        assertTrue(shadowOf(list).clickMenuItem(0)); // delete: selection mode
        // back leaves selection mode and keeps the screen; delete enters it again
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(list.isFinishing());
        assertTrue(shadowOf(list).clickMenuItem(0));
        layout(list);
        // Row 0 is the owner and can't be selected, so only row 1's delete mark shows.
        rows.getChildAt(0).performClick(); // the owner's own row can't be picked
        rows.getChildAt(1).performClick();
        layout(list);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.delete_select).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.delete_select).getVisibility());
        // Menu item 0 now confirms: the list drops to two rows, a success toast shows, and the
        // picked member is gone from the local member store.
        assertTrue(shadowOf(list).clickMenuItem(0)); // confirm
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(list.getString(R.string.group_member_delete_member_suc), ShadowToast.getTextOfLatestToast());
        assertNull(AppFacade.getInstance().getGroupMemberStore().getByGroupUser(groupId, picked));
        assertTrue(picked == boy || picked == girl);
    }

    @Test
    public void aGroupPushPicksTwoBottlesThatANonMemberOpensIntoTheQueue() throws Exception {
        // Two groups by different owners, then a sex-1 user who belongs to neither.
        long other = ownedGroup(1, "远航群", "", 0);
        long groupId = ownedGroup(0, "漂流群", "", 0);
        TestBackend.register(1);

        // A JPush message of type group, broadcast to the app's own package, makes the app pick
        // bottle groups; conversations then appear for both groups.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"type\":\"group\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        waitFor(() -> AppFacade.getInstance().getConversationStore().getConversation(groupId, 1) != null
                && AppFacade.getInstance().getConversationStore().getConversation(other, 1) != null);
        Conversation bottle = AppFacade.getInstance().getConversationStore().getConversation(groupId, 1);
        // The test expects flag 4 to be set on the bottle conversation, with one unread message.
        assertTrue(ConversationFlags.hasFlag(bottle, 4));
        assertEquals(1, (int) bottle.getUnreadCount());

        Activity host = screens.start(Activity.class, null);
        View row = conversationRow(host, groupId);
        // The row shows the bottle tip instead of a message, and tapping it as a non-member opens
        // the queue for that group.
        assertEquals(host.getString(R.string.bottle_tips), ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
        row.performClick();
        Intent queue = shadowOf(host).getNextStartedActivity();
        assertEquals(GroupQueueActivity.class.getName(), queue.getComponent().getClassName());
        assertEquals(groupId, queue.getLongExtra("intent_group_id", -1));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aBoysOnlyGroupRefusesAGirlOnTheButton() throws Exception {
        // A boys-only group (permission 2) seen by a sex-0 user: the button shows the permission
        // error and is disabled, and the boys-only mark shows.
        long groupId = ownedGroup(1, "足球群", "", 2);
        TestBackend.register(0);
        Activity profile = profile(groupId);
        waitFor(() -> profile.getString(R.string.group_permission_error).equals(text(profile, R.id.enter_button)));
        assertFalse(profile.findViewById(R.id.enter_button).isEnabled());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.permission_only_boy).getVisibility());
    }

    @Test
    public void aGirlRefusedByABoysOnlyBottleLeavesTheQueueWithoutTheChat() throws Exception {
        long groupId = ownedGroup(1, "篮球群", "", 2);
        TestBackend.register(0);
        // A picked bottle from this group puts its conversation on the girl's list.
        TestBackend.run(new ApiPickBottleGroup());
        waitFor(() -> AppFacade.getInstance().getConversationStore().getConversation(groupId, 1) != null);

        Activity host = screens.start(Activity.class, null);
        conversationRow(host, groupId).performClick();
        Activity queue = screens.next(host, GroupQueueActivity.class);
        // The queue's join is refused with a toast; after two seconds the queue finishes, no chat
        // starts, and no membership is stored.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(queue.isFinishing());
        assertNull(shadowOf(queue).getNextStartedActivity());
        assertFalse(Boolean.TRUE.equals(GroupInfo(groupId).getIsMember()));
    }

    @Test
    public void theTopGroupFetchEndsWithABottleAndTheVersionKeepsItFromComingBack() throws Exception {
        long groupId = ownedGroup(0, "星空群", "", 0);
        TestBackend.register(1);
        // A top-group fetch leaves a bottle conversation for the group; it is deleted and the
        // pending requests are drained.
        TestBackend.run(new ApiGetTopGroupList());
        waitFor(() -> AppFacade.getInstance().getConversationStore().getConversation(groupId, 1) != null);
        AppFacade.getInstance().getConversationStore().deleteConversation(groupId, 1);
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);

        // A second bottle pick, once finished, must not bring back the deleted conversation.
        TestBackend.run(new ApiPickBottleGroup());
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
        assertNull(AppFacade.getInstance().getConversationStore().getConversation(groupId, 1));
    }

    // ---------------------------------------------------------------- arranging

    /** A new user (the owner) with a group it made; stays signed in as the owner. */
    private long ownedGroup(int ownerSex, String subject, String intro, int permission) throws Exception {
        // Saves the owner's id and token for loginAs, since later register calls switch users.
        ownerId = TestBackend.register(ownerSex);
        ownerToken = AppFacade.getInstance().getToken();
        // An empty temporary file gives the create request an avatar path.
        File avatar = File.createTempFile("group", ".jpg");
        ApiSetGroup create = new ApiSetGroup(ApiSetGroup.ACTION_ADD, subject, intro, Collections.<Long>emptyList(),
                avatar.getPath(), null, null, permission);
        assertEquals(0, TestBackend.run(create)[1]);
        return create.getGroupId();
    }

    /** A new user who joins the group; stays signed in as that user. */
    private static long member(long groupId, int sex) throws Exception {
        // register switches to the new user, who then joins; a zero at index 1 of the run result
        // is asserted.
        long id = TestBackend.register(sex);
        ApiJoinGroup join = new ApiJoinGroup(groupId);
        assertEquals(0, TestBackend.run(join)[1]);
        return id;
    }

    /**
     * Reads the stored group info; the tests wait for it to be non-null before reading its fields.
     */
    private static GroupInfo GroupInfo(long groupId) {
        return AppFacade.getInstance().getGroupInfoStore().getGroupInfo(groupId);
    }

    /** The profile as a group card, a search row or the chat menu open it. */
    private Activity profile(long groupId) {
        return screens.start(GroupProfileActivity.class, groupIntent(GroupProfileActivity.class, groupId));
    }

    /** The group's profile as a new user who isn't a member sees it, once its join button is on. */
    private Activity joinableProfile(long groupId) throws Exception {
        // Waits for the button to be both enabled and showing the join text, because its state
        // comes from the loaded profile.
        TestBackend.register(1);
        Activity profile = profile(groupId);
        waitFor(() -> profile.findViewById(R.id.enter_button).isEnabled()
                && profile.getString(R.string.group_profile_join_chat).equals(text(profile, R.id.enter_button)));
        return profile;
    }

    private static Intent groupIntent(Class<?> cls, long groupId) {
        // intent_group_id is the extra the group screens read the group from.
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("intent_group_id", groupId);
    }

    /** The conversation list's row of this group, bound by the list's own adapter. */
    private static View conversationRow(Activity host, long groupId) {
        // Finds the group's index in the store's list; if the group has no conversation, List.get
        // throws IndexOutOfBoundsException.
        int position = 0;
        while (AppFacade.getInstance().getConversationStore().getConversations().get(position).getTalker() != groupId) {
            position++;
        }
        // A detached RecyclerView only gives onCreateViewHolder a parent; the adapter is bound at
        // the store's index, so this depends on it listing conversations in the store's order.
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        ConversationAdapter adapter = new ConversationAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String menuTitle(Activity screen, int id) {
        // Invalidating and then idling rebuilds the options menu, so the title read reflects the
        // current mute state.
        screen.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        return String.valueOf(shadowOf(screen).getOptionsMenu().findItem(id).getTitle());
    }

    private static void assertChat(Intent chat, long groupId) {
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(groupId, chat.getLongExtra("chat_talker", -1));
        assertEquals(1, chat.getIntExtra("chat_talkertype", -1));
    }

    /**
     * Lays out the whole decor view at 480 by 800, then idles so anything posted during layout
     * runs before rows are read.
     */
    private static void layout(Activity screen) {
        Screens.layout(screen.getWindow().getDecorView(), 480, 800);
        ShadowLooper.idleMainLooper();
    }
}
