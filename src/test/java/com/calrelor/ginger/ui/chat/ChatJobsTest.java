/*
 * Drives ChatActivity's everyday jobs through its views against TestBackend: loading and paging
 * messages, sending and resending text, copying, stickers and dice, @-mentions, group notices and
 * backgrounds, and opening other screens from bubbles and menus. A and B are friends, and each
 * test starts signed in as A. Messages are created either through API calls run as the sender,
 * after switching accounts with loginAs, or stored directly with received(). Checks read both the
 * RecyclerView rows, laid out on demand, and the MessageStore rows behind them. Screens opened
 * through screens are closed after every test.
 */
package com.calrelor.ginger.ui.chat;

import static com.calrelor.ginger.Screens.layout;
import static com.calrelor.ginger.Screens.loginAs;
import static com.calrelor.ginger.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.Screens;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.api.ApiGetNewMessage;
import com.calrelor.ginger.model.api.ApiSendTextMessage;
import com.calrelor.ginger.model.config.CommonConfig.CommonConfigKey;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.contact.MakeFriend;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.emoji.EmojiLogic;
import com.calrelor.ginger.model.emoji.GetUserGifIndexRequest;
import com.calrelor.ginger.model.group.ApiJoinGroup;
import com.calrelor.ginger.model.group.ApiSetGroup;
import com.calrelor.ginger.model.group.GetGroupInfoApi;
import com.calrelor.ginger.network.NetworkManager;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.chat.emoji.EmojiPanelAdapter;
import com.calrelor.ginger.ui.chat.tools.ChatAtSomeoneActivity;
import com.calrelor.ginger.ui.group.GroupLimitDialog;
import com.calrelor.ginger.ui.group.GroupProfileActivity;
import com.calrelor.ginger.ui.puzzle.PuzzleActivity;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalInfoActivity;
import com.calrelor.ginger.ui.video.VideoRecorderActivity;
import com.calrelor.ginger.ui.webview.WebViewActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The chat jobs against the backend stand-in, from ChatActivity started with the intent its
 * callers (ConversationAdapter, the contacts, the groups) build.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Opens the activities and closes them all in closeScreens.
     */
    private final Screens screens = new Screens();
    private long a, b;
    private String tokenA, tokenB;

    @Before
    public void twoFriends() throws Exception {
        TestBackend.start();
        // Stored before any screen opens, so every chat starts with this setting in place.
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_LAST_VERSION_NAME, "1.5.5");
        // Register signs in the new user, so each token is read right after its registration.
        a = TestBackend.register(1);
        tokenA = AppFacade.getInstance().getToken();
        b = TestBackend.register(0);
        tokenB = AppFacade.getInstance().getToken();
        // Runs as B, who registered last; then A signs in and answers, and every test starts as A.
        TestBackend.run(new MakeFriend(a, "hi"));
        loginAs(a, tokenA);
        TestBackend.run(new MakeFriend(b, "hi"));
    }

    @After
    public void closeScreens() {
        screens.close();
    }

    @Test
    public void openingAChatShowsLocalMessagesAndFetchesNewOnes() throws Exception {
        // A writes first and B replies, so A's chat must end with its own stored message plus the
        // reply it fetches on opening.
        assertEquals(0, TestBackend.run(new ApiSendTextMessage(b, 0, "早上好"))[1]);
        loginAs(b, tokenB);
        assertEquals(0, TestBackend.run(new ApiSendTextMessage(a, 0, "你好呀"))[1]);
        loginAs(a, tokenA);

        ChatActivity chat = chat(b, 0);
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatlist_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("你好呀", text(list, 1));
    }

    @Test
    public void sendingTextShowsSendingThenSentAndTheFriendGetsIt() throws Exception {
        ChatActivity chat = chat(b, 0);
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatlist_recyclerview);
        EditText input = (EditText) chat.findViewById(R.id.input_edittext);
        View send = chat.findViewById(R.id.send_btn);
        // With an empty input, send adds nothing.
        send.performClick();
        assertEquals(0, list.getAdapter().getItemCount());

        input.setText("今晚吃什么");
        send.performClick();
        assertEquals("", input.getText().toString());
        // The row is stored as sending (status 1) at once, before any network reply.
        assertEquals(Integer.valueOf(1), AppFacade.getInstance().getMessageStore().getLatestMessage(b, 0).getStatus());
        while (list.getAdapter().getItemCount() == 0) {
            // Steps one task at a time instead of idling, so the row is caught while it still
            // shows its progress bar; idling could run on until the send completes.
            ShadowLooper.runMainLooperOneTask();
        }
        // laidOut rather than row, because row idles the main looper and could let the send finish
        // first.
        assertEquals(View.VISIBLE, laidOut(list, 0).findViewById(R.id.sending_pb).getVisibility());
        waitFor(() -> AppFacade.getInstance().getMessageStore().getLatestMessage(b, 0).getStatus() == 0);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.sending_pb).getVisibility());
        assertEquals("今晚吃什么", text(list, 0));

        loginAs(b, tokenB);
        // B fetches A's messages from server id 0; the stored copy must be a received row
        // (sendType 1) with the text.
        TestBackend.run(new ApiGetNewMessage(a, 0, 0));
        Message got = AppFacade.getInstance().getMessageStore().getLatestMessage(a, 0);
        assertEquals(Integer.valueOf(1), got.getSendType());
        assertTrue(got.getData().contains("今晚吃什么"));
    }

    @Test
    public void aFailedSendShowsTheFailedMarkAndResendSendsItAgain() throws Exception {
        ChatActivity chat = chat(b, 0);
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatlist_recyclerview);
        String server = NetworkManager.BASE_URL;
        // Port 1 on localhost refuses the connection, so the send is stored as failed (status 2);
        // the URL is restored as soon as that happens.
        NetworkManager.BASE_URL = "http://127.0.0.1:1";
        ((EditText) chat.findViewById(R.id.input_edittext)).setText("在吗");
        chat.findViewById(R.id.send_btn).performClick();
        waitFor(() -> AppFacade.getInstance().getMessageStore().getLatestMessage(b, 0).getStatus() == 2);
        NetworkManager.BASE_URL = server;
        View failed = row(list, 0).findViewById(R.id.sendfail_iv);
        assertEquals(View.VISIBLE, failed.getVisibility());

        failed.performClick();
        // Confirms the resend in the dialog the mark opens; the same row turns sent and no second
        // row appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_alert_positive).performClick();
        waitFor(() -> AppFacade.getInstance().getMessageStore().getLatestMessage(b, 0).getStatus() == 0);
        assertEquals(1, AppFacade.getInstance().getMessageStore().getLatestMessages(b, 0, 10).size());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.sendfail_iv).getVisibility());
    }

    @Test
    public void longPressingATextBubbleCopiesItsText() throws Exception {
        loginAs(b, tokenB);
        assertEquals(0, TestBackend.run(new ApiSendTextMessage(a, 0, "复制我"))[1]);
        loginAs(a, tokenA);
        ChatActivity chat = chat(b, 0);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatlist_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.content_tv).performLongClick();
        // Answers the context menu directly with item id 4; the clipboard check below shows that
        // this id copies the bubble's text.
        chat.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(4));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制我", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void stickersGifsAndDiceAreSentAndALockedPackUnlocksBySharing() throws Exception {
        TestBackend.run(new GetUserGifIndexRequest());
        // Waits until the index has stored two items for group 102, the locked pack used further
        // down.
        waitFor(() -> AppFacade.getInstance().getGifItemInfoStore().queryItemsByGroup(102L).size() == 2);
        ChatActivity chat = chat(b, 0);
        chat.findViewById(R.id.emoji_entrance).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.panel_area).getVisibility());
        ViewPager pager = (ViewPager) chat.findViewById(R.id.emoji_viewpager);

        // Clicks group 0 item 0, group 1 item 2 and group 101 item 0; stored oldest first, these
        // are the dice roll, a gif with gif_gid 1, and gif_101_1.gif.
        emoji(pager, 0, 0).performClick();
        emoji(pager, 1, 2).performClick();
        emoji(pager, 101, 0).performClick();
        waitFor(() -> sentGifs() == 3);
        List<Message> sent = AppFacade.getInstance().getMessageStore().getLatestMessages(b, 0, 3);
        // Dice data carries three faces from 1 to 6, joined by commas.
        assertTrue(sent.get(0).getData().matches(".*\"c\":\"[1-6],[1-6],[1-6]\".*"));
        assertTrue(sent.get(1).getData().contains("\"gif_gid\":1,"));
        assertTrue(sent.get(2).getData().contains("gif_101_1.gif"));

        View locked = emoji(pager, 102, 0);
        // Cells of a locked pack get no click listener; the unlock area on their page is shown
        // instead.
        assertFalse(locked.hasOnClickListeners());
        View page = locked;
        while (page.getParent() != pager) {
            page = (View) page.getParent();
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.unlock_area).getVisibility());
        View unlock = page.findViewById(R.id.unlock_btn);
        String server = NetworkManager.BASE_URL;
        NetworkManager.BASE_URL = "http://127.0.0.1:1"; // an unlock that fails can be tried again
        unlock.performClick();
        // Waits until the failed unlock has left the API queue, then checks the button can be
        // tapped again.
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
        NetworkManager.BASE_URL = server;
        assertTrue(unlock.isEnabled());
        unlock.performClick();
        // The second unlock, with the server back, must store unlockType 1 for the pack's items.
        waitFor(() -> AppFacade.getInstance().getGifItemInfoStore().queryItemsByGroup(102L).get(0).getUnlockType() == 1);

        loginAs(b, tokenB);
        TestBackend.run(new ApiGetNewMessage(a, 0, 0));
        // B receives exactly the three sent items; unlocking adds no message to the chat.
        assertEquals(3, AppFacade.getInstance().getMessageStore().getLatestMessages(a, 0, 10).size());
    }

    @Test
    public void inAGroupAtOpensTheMemberPickerAndAnAvatarLongPressMentions() throws Exception {
        long group = groupWithAMessageFromB();
        ChatActivity chat = chat(group, 1);
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatlist_recyclerview);
        // Also waits for B's user record, since the mention needs B's nickname.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && AppFacade.getInstance().getUserStore().getUser(b) != null);
        String nick = AppFacade.getInstance().getUserStore().getUser(b).getNickname();
        EditText input = (EditText) chat.findViewById(R.id.input_edittext);
        // Long-pressing B's avatar inserts "@nick " into the input.
        row(list, 1).findViewById(R.id.msg_avatar_iv).performLongClick();
        assertEquals("@" + nick + " ", input.getText().toString());

        // Typing @ in a group starts ChatAtSomeoneActivity for a result; its only listed member is
        // B.
        input.getText().append("@");
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ChatAtSomeoneActivity.class.getName(), pick.getComponent().getClassName());
        ChatAtSomeoneActivity at = screens.start(ChatAtSomeoneActivity.class, pick);
        final RecyclerView members = (RecyclerView) at.findViewById(R.id.member_list);
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        View member = row(members, 0);
        assertEquals(nick, ((TextView) member.findViewById(R.id.nickname)).getText().toString());
        member.performClick();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(at).getResultIntent());
        // The picker's result adds the nickname and a space after the typed @, so "@nick @"
        // becomes "@nick @nick ".
        assertEquals("@" + nick + " @" + nick + " ", input.getText().toString());
    }

    @Test
    public void aLookerSeesTheLimitAreaAndTheNoticeOnceAndTheGroupBackgroundAndPuzzleTipShow() throws Exception {
        long group = groupWithAMessageFromB();
        // Changes A's stored membership of the group; with it the chat shows the limit area and a
        // GroupLimitDialog.
        AppFacade.getInstance().getGroupInfoStore().updateMembership(group, true, 1);
        GroupInfo info = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(group);
        // A background image served by TestBackend; the wait below ends once the chat shows it.
        info.setChatBg(TestBackend.start().getBaseUrl() + "/files/gif_101.png");
        AppFacade.getInstance().getGroupInfoStore().save(info);
        // "need" makes the chat show the puzzle tip and store "done" in its place.
        AppFacade.getInstance().getPushConfig().set(ConfigKey.TEACH_PUZZLE, "need");
        final ChatActivity chat = chat(group, 1);
        waitFor(() -> chat.findViewById(R.id.chat_bg_iv).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.limit_area).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GroupLimitDialog);
        assertNotNull(chat.findViewById(R.id.chat_tips_puzzle));
        assertEquals("done", AppFacade.getInstance().getPushConfig().getString(ConfigKey.TEACH_PUZZLE, null));

        // Clears the recorded dialogs; reopening the chat must show no dialog, so the notice
        // appears only once.
        ShadowDialog.reset();
        chat(group, 1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void richTextAndPuzzleBubblesOpenTheirScreens() throws Exception {
        // Stored as received from B; the rich-text bubble opens WebViewActivity with the payload
        // URL.
        received(b, 0, "rich_text", "{\"c\":\"新活动\",\"s\":" + b + ",\"payload\":\"http://example.org/a\"}");
        ChatActivity chat = chat(b, 0);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatlist_recyclerview);
        row(list, 0).findViewById(R.id.richtext_area).performClick();
        Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.org/a", web.getStringExtra("intent_url"));

        received(b, 0, "puzzle_text", "{\"c\":\"来拼图\",\"s\":" + b + "}");
        // The puzzle bubble opens PuzzleActivity with the talker's id passed as
        // puzzle_intent_group_id, which here is B's user id.
        row(list, 1).findViewById(R.id.puzzle_area).performClick();
        Intent puzzle = shadowOf(chat).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        assertEquals(b, puzzle.getLongExtra("puzzle_intent_group_id", 0));
    }

    @Test
    public void theMenuAndAnAvatarOpenProfilesAndBackGoesHome() throws Exception {
        loginAs(b, tokenB);
        assertEquals(0, TestBackend.run(new ApiSendTextMessage(a, 0, "看我头像"))[1]);
        loginAs(a, tokenA);
        ChatActivity chat = chat(b, 0);
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatlist_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Menu item 1 opens the talker's profile: PersonalInfoActivity in a one-to-one chat,
        // GroupProfileActivity in a group chat.
        shadowOf(chat).clickMenuItem(1);
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(b, profile.getLongExtra("settings_intent_personal_info_talker", 0));
        row(list, 0).findViewById(R.id.msg_avatar_iv).performClick();
        assertEquals(b, shadowOf(chat).getNextStartedActivity().getLongExtra("settings_intent_personal_info_talker", 0));

        long group = groupWithAMessageFromB();
        ChatActivity groupChat = chat(group, 1);
        shadowOf(groupChat).clickMenuItem(1);
        Intent groupProfile = shadowOf(groupChat).getNextStartedActivity();
        assertEquals(GroupProfileActivity.class.getName(), groupProfile.getComponent().getClassName());
        assertEquals(group, groupProfile.getLongExtra("intent_group_id", 0));

        // Back from a chat starts HomeTabActivity.
        groupChat.onBackPressed();
        assertEquals(HomeTabActivity.class.getName(), shadowOf(groupChat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePlusMenuOffersPicturesAndVideoAndInAGroupThePuzzle() throws Exception {
        ChatActivity chat = chat(b, 0);
        chat.findViewById(R.id.camera_btn).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bubble_btn_layout).getVisibility());
        // A one-to-one chat has no fourth bubble; the third starts VideoRecorderActivity for a
        // result.
        assertNull(chat.findViewById(R.id.bubble4_area));
        chat.findViewById(R.id.bubble3_area).performClick();
        assertEquals(VideoRecorderActivity.class.getName(),
                shadowOf(chat).getNextStartedActivityForResult().intent.getComponent().getClassName());

        long group = groupWithAMessageFromB();
        ChatActivity groupChat = chat(group, 1);
        groupChat.findViewById(R.id.camera_btn).performClick();
        // The group chat's fourth bubble starts PuzzleActivity for the group.
        groupChat.findViewById(R.id.bubble4_area).performClick();
        Intent puzzle = shadowOf(groupChat).getNextStartedActivityForResult().intent;
        assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        assertEquals(group, puzzle.getLongExtra("puzzle_intent_group_id", 0));
    }

    @Test
    public void pullingDownLoadsOlderMessagesLocallyThenFromTheServerInOrder() throws Exception {
        loginAs(b, tokenB);
        // B sends 24 numbered messages to A.
        for (int i = 1; i <= 24; i++) {
            assertEquals(0, TestBackend.run(new ApiSendTextMessage(a, 0, "第" + i + "条"))[1]);
        }
        // The server id of the row at index 3 of B's 24; A fetches with it, so only part of the
        // chat reaches A's store.
        long fourth = AppFacade.getInstance().getMessageStore().getLatestMessages(a, 0, 24).get(3).getServerId();
        loginAs(a, tokenA);
        TestBackend.run(new ApiGetNewMessage(b, 0, fourth));
        ChatActivity chat = chat(b, 0);
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatlist_recyclerview);
        // The chat first shows 18 rows.
        assertEquals(18, list.getAdapter().getItemCount());

        pullDown(chat);
        // The first pull finds two more rows locally, 第5条 on top, so A held messages 5 to 24; the
        // second pull must fetch 1 to 4 from the server.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("第5条", text(list, 0));
        pullDown(chat);
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            // Keeps only each row's number followed by a comma, so the order check is a single
            // string compare.
            shown.append(((ChatAdapter) list.getAdapter()).getMessageAt(i).getData().replaceAll(".*第(\\d+)条.*", "$1,"));
        }
        assertEquals("1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,", shown.toString());
    }

    @Test
    public void unknownTypesShowThePlaceholderAndTimesShowAfterFiveMinutes() throws Exception {
        long now = System.currentTimeMillis();
        // Two location rows 1 s apart, then a text row 599 s later: the 1 s gap hides the second
        // row's time, while the first row and the 599 s gap show theirs.
        received(b, 0, "location", "{\"c\":\"这里\",\"s\":" + b + "}", now - 600000);
        Message mine = received(b, 0, "location", "{\"c\":\"那里\"}", now - 599000);
        // Re-saved as A's own row, to check that a sent unknown type also shows the placeholder.
        mine.setSendType(0);
        AppFacade.getInstance().getMessageStore().insertOrUpdate(mine);
        received(b, 0, "text", "{\"c\":\"五分钟后\",\"s\":" + b + "}", now);
        ChatActivity chat = chat(b, 0);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatlist_recyclerview);
        String unknown = chat.getString(R.string.msg_type_unknown);
        assertEquals(unknown, text(list, 0));
        assertEquals(unknown, text(list, 1));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.msg_time_tv).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.msg_time_tv).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.msg_time_tv).getVisibility());
    }

    @Test
    public void atOpensThePickerOnlyInGroupsAndNotInsideAWord() throws Exception {
        ChatActivity friendChat = chat(b, 0);
        ((EditText) friendChat.findViewById(R.id.input_edittext)).getText().append("@");
        assertNull(shadowOf(friendChat).getNextStartedActivity());

        long group = groupWithAMessageFromB();
        ChatActivity chat = chat(group, 1);
        EditText input = (EditText) chat.findViewById(R.id.input_edittext);
        // An @ right after a letter starts nothing; after the full-width comma it opens the
        // picker.
        input.getText().append("mail@");
        assertNull(shadowOf(chat).getNextStartedActivity());
        input.getText().append("，@");
        assertEquals(ChatAtSomeoneActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void diceFacesAreThreeNumbersAndAnythingOverFiveShowsSix() {
        // 3, 7, 1 gives faces 3, 6 and 1, since anything over 5 shows six; an empty part, a
        // non-number or null gives null.
        assertArrayEquals(new int[] {R.drawable.dice_3, R.drawable.dice_6, R.drawable.dice_1},
                EmojiLogic.parseDiceFaces("3,7,1"));
        assertNull(EmojiLogic.parseDiceFaces("1,2,"));
        assertNull(EmojiLogic.parseDiceFaces("1,x,2"));
        assertNull(EmojiLogic.parseDiceFaces(null));
    }

    // ---------------------------------------------------------------- driving the screens

    private ChatActivity chat(long talker, int type) {
        // Extras as ChatActivity's callers put them: talker id, and talker type 0 for a person or
        // 1 for a group.
        Intent intent = new Intent().putExtra("chat_talker", talker).putExtra("chat_talkertype", type);
        return screens.start(ChatActivity.class, intent);
    }

    private static View row(RecyclerView list, int position) {
        // Idles first, so the list reflects the latest store changes before it is laid out.
        ShadowLooper.idleMainLooper();
        return laidOut(list, position);
    }

    private static View laidOut(RecyclerView list, int position) {
        // A 4000 px tall layout binds every row, so the holder for the position exists.
        layout(list, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.content_tv)).getText().toString();
    }

    /** Pulls the message list down, as the swipe does: the refresh layout calls its listener. */
    private static void pullDown(ChatActivity chat) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) chat.findViewById(R.id.chatlist_refreshview);
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly
        // instead of simulating the drag; this depends on that support-library field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        ShadowLooper.idleMainLooper();
    }

    /** A group A made, which B joined and wrote in; A is signed in again. */
    private long groupWithAMessageFromB() throws Exception {
        ApiSetGroup create = new ApiSetGroup(ApiSetGroup.ACTION_ADD, "周末爬山", "一起去爬山", Collections.<Long>emptyList(),
                File.createTempFile("group", ".jpg").getPath(), null, null, 0);
        assertEquals(0, TestBackend.run(create)[1]);
        long group = create.getGroupId();
        loginAs(b, tokenB);
        assertEquals(0, TestBackend.run(new ApiJoinGroup(group))[1]);
        // B writes in the group (talker type 1); after A signs in again, the profile fetch stores
        // the group's info for A's chat.
        assertEquals(0, TestBackend.run(new ApiSendTextMessage(group, 1, "大家好"))[1]);
        loginAs(a, tokenA);
        TestBackend.run(new GetGroupInfoApi(Collections.singletonList(group), "profile"));
        return group;
    }

    /** A message as the server delivers it, stored in A's conversation with the talker. */
    private static Message received(long talker, int talkerType, String type, String data) {
        // Stamped with the current time.
        return received(talker, talkerType, type, data, System.currentTimeMillis());
    }

    /** A message from the talker stored at the given time (a re-save keeps a message's time). */
    private static Message received(long talker, int talkerType, String type, String data, long time) {
        Message message = new Message();
        message.setTalker(talker);
        message.setTalkerType(talkerType);
        message.setSendType(1);
        message.setType(type);
        message.setStatus(0);
        message.setData(data);
        message.setTime(time);
        // Inserted directly into A's MessageStore, with status 0 and sendType 1; no server call is
        // made.
        AppFacade.getInstance().getMessageStore().insertOrUpdate(message);
        return message;
    }

    /**
     * Counts gif rows in the chat with B that have status 0, meaning sent.
     */
    private int sentGifs() {
        int sent = 0;
        for (Message m : AppFacade.getInstance().getMessageStore().getLatestMessages(b, 0, 10)) {
            sent += "gif".equals(m.getType()) && m.getStatus() == 0 ? 1 : 0;
        }
        return sent;
    }

    /** The emoji panel's cell of the given group and item, on the page the pager shows for it. */
    private static View emoji(ViewPager pager, long group, int item) {
        EmojiPanelAdapter adapter = (EmojiPanelAdapter) pager.getAdapter();
        // Moves the pager, without animation, to the first page of the group's section.
        for (int i = 0; i < adapter.getGroups().size(); i++) {
            if (adapter.getGroups().get(i).groupId == group) {
                pager.setCurrentItem(adapter.pageOffsetOf(i), false);
            }
        }
        ShadowLooper.idleMainLooper();
        // Lays the pager out so its pages exist, then searches every attached page for a visible
        // cell tagged with this group and item.
        layout(pager, 480, 300);
        for (int p = 0; p < pager.getChildCount(); p++) {
            for (int id : new int[] {R.id.emoji_area_1, R.id.emoji_area_2, R.id.emoji_area_3, R.id.emoji_area_4}) {
                View area = pager.getChildAt(p).findViewById(id);
                if (Long.valueOf(group).equals(area.getTag(R.id.emoji_group_id))
                        && Integer.valueOf(item).equals(area.getTag(R.id.emoji_item_id))
                        && area.getVisibility() == View.VISIBLE) {
                    return area;
                }
            }
        }
        throw new AssertionError("no emoji " + group + "/" + item);
    }
}
