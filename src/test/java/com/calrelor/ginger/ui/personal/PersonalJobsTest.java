/*
 * Exercises the profile screens end to end against TestBackend. Each test registers accounts and
 * seeds birth dates, tags and groups through the app's own tasks. It opens screens through the
 * shared Screens helper and checks views, started intents and server replies. The rules section
 * drives PersonalMatchResultView and DateTimeUtils directly with hand-built User objects, inflated
 * inside a plain host screen. Dates are taken at local noon, so the day they fall on does not
 * depend on the hour.
 */
package com.calrelor.ginger.ui.personal;

import static com.calrelor.ginger.Screens.drawableOf;
import static com.calrelor.ginger.Screens.layout;
import static com.calrelor.ginger.Screens.nextIntent;
import static com.calrelor.ginger.Screens.post;
import static com.calrelor.ginger.Screens.text;
import static com.calrelor.ginger.Screens.type;
import static com.calrelor.ginger.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.calrelor.ginger.R;
import com.calrelor.ginger.Screens;
import com.calrelor.ginger.Screens.Account;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.contact.SetUserInfo;
import com.calrelor.ginger.model.contact.SyncContact;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.group.ApiJoinGroup;
import com.calrelor.ginger.model.group.ApiSetGroup;
import com.calrelor.ginger.model.tag.GetTagListTask;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.chat.ChatActivity;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalInfoActivity;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalMatchResultView.MatchLevel;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalMatchResultView;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalNickEditActivity;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalSettingActivity;
import com.calrelor.ginger.ui.settings.preferences.PreferencesSettingActivity;
import com.calrelor.ginger.ui.tag.TagActivity;
import com.calrelor.ginger.util.DateTimeUtils.ZodiacSign;
import com.calrelor.ginger.util.DateTimeUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
/**
 * The profile jobs from the screens as the app opens them, against the backend stand-in: my
 * profile on home's third tab, another user's profile with the match meter, adding, chatting with
 * and deleting a friend, editing tags, the avatar and the nickname.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
    /**
     * One helper per test instance, and every screen started through it is handed to close() after
     * each test.
     */
    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        screens.close();
    }

    @Test
    public void myProfileIsHomesThirdTabWithAgeConstellationAndTags() throws Exception {
        Account me = Screens.register(1);
        // Born 15 June 1995, which the assertions expect to show as 95后 and 双子座; likes tags 1 and
        // 2, hates tag 11.
        profile(me, noon(1995, 6, 15), "1,2", "11");
        // The tag list is fetched before home opens, so the tag ids above can be shown by name.
        TestBackend.run(new GetTagListTask());

        HomeTabActivity home = screens.start(HomeTabActivity.class, new Intent());
        home.findViewById(R.id.tab_self_area).performClick();
        // The tab fills in asynchronously, so the test waits for the first like tag before reading
        // the rest of the page.
        waitFor(() -> "旅行".equals(text(home.getWindow().getDecorView(), R.id.like_tag_1)));
        View page = home.getWindow().getDecorView();
        assertEquals("95后", text(page, R.id.age_tv));
        assertEquals("双子座", text(page, R.id.constellation_tv));
        assertEquals("美食", text(page, R.id.like_tag_2));
        // Two likes fill two slots, and the unused third slot is GONE, not merely empty.
        assertEquals(View.GONE, page.findViewById(R.id.like_tag_3).getVisibility());
        assertEquals("加班", text(page, R.id.hate_tag_1));
        // On my own profile the control button is INVISIBLE, so it keeps its space but offers no
        // add or chat.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.control_btn).getVisibility());

        // my own tags open the tag editor, the settings icon the settings
        shadowOf(home).getNextStartedActivity();
        // The intent queue was drained just above, so the intent read next is the one this click
        // starts.
        page.findViewById(R.id.like_tag_area).performClick();
        Intent tags = nextIntent(home);
        assertEquals(TagActivity.class.getName(), tags.getComponent().getClassName());
        assertEquals("user_like", tags.getStringExtra("intent_kind"));
        assertEquals("1,2", tags.getStringExtra("intent_last_tag"));
        // The editor gets its kind, the current likes as the preselection and the hates as the
        // excluded tags.
        assertEquals("11", tags.getStringExtra("intent_exclude_tag"));
        // a tag taken off stays off when the tag list comes again
        TagActivity editor = screens.start(TagActivity.class, tags);
        // The recycler is laid out at 720 by 100 so that it creates child views that can be
        // clicked.
        RecyclerView chosen = layout((RecyclerView) editor.findViewById(R.id.selected_recyclerview), 720, 100);
        assertEquals(2, chosen.getAdapter().getItemCount());
        // Clicking the first chosen tag removes it, leaving one of the two.
        chosen.getChildAt(0).performClick();
        TestBackend.run(new GetTagListTask());
        assertEquals(1, chosen.getAdapter().getItemCount());
        screens.closeLast();
        SetUserInfo saved = new SetUserInfo(me.id); // as the tag editor saves
        saved.setLikeTags("3");
        // The save runs while home is still open, so home has to pick up the new likes without
        // being reopened.
        TestBackend.run(saved);
        // Like 3 replaces 1 and 2, so the first slot shows 电影 and the second slot is hidden.
        waitFor(() -> "电影".equals(text(page, R.id.like_tag_1)));
        assertEquals(View.GONE, page.findViewById(R.id.like_tag_2).getVisibility());
        // Menu item 1 on home is the settings icon.
        shadowOf(home).clickMenuItem(1);
        assertEquals(PreferencesSettingActivity.class.getName(), nextIntent(home).getComponent().getClassName());
    }

    @Test
    public void matchMeterShowsTheRadarThenZodiacSharedTagsAndGroups() throws Exception {
        Account other = Screens.register(0);
        profile(other, noon(2004, 9, 1), "1,3", "11"); // Virgo
        // The group is created while other is the signed-in account, before me registers.
        long group = createGroup();
        Account me = Screens.register(1);
        profile(me, noon(1990, 1, 5), "1,2", "12"); // Capricorn, which goes well with Virgo
        TestBackend.run(new GetTagListTask());
        // Me joins other's group, so the match result has one shared group to show.
        TestBackend.run(new ApiJoinGroup(group));
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);

        // The profile is opened as if from the group, with other as the talker and the group id as
        // an extra.
        Activity profile = screens.start(PersonalInfoActivity.class, new Intent()
                .putExtra("settings_intent_personal_info_talker", other.id)
                .putExtra("settings_intent_personal_info_from_group_id", group));
        // Other's birth year 2004 shows as 00后; waiting for it means the profile has loaded before
        // the match button is pressed.
        waitFor(() -> "00后".equals(text(profile.getWindow().getDecorView(), R.id.age_tv)));
        profile.findViewById(R.id.info_btn).performClick();
        View radar = profile.findViewById(R.id.personal_match_loading_area);
        View result = profile.findViewById(R.id.personal_match_result_area);
        // Pressing the match button first shows the radar area, while the result stays hidden.
        assertEquals(View.VISIBLE, radar.getVisibility());
        assertEquals(View.GONE, result.getVisibility());
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);

        // The result replaces the radar only after a delay on the main looper, and two seconds of
        // idle looper time lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, radar.getVisibility());
        assertEquals(View.VISIBLE, result.getVisibility());
        // Capricorn with Virgo counts as a zodiac match.
        assertEquals(profile.getString(R.string.constellation_matched), text(result, R.id.constellation_area));
        // Both users like tag 1, whose name is 旅行.
        assertEquals("旅行", text(result, R.id.both_like_tag_1));
        // No hate crosses a like: me likes 1 and 2 and hates 12, while other likes 1 and 3 and
        // hates 11. So the hate area is hidden.
        assertEquals(View.GONE, result.findViewById(R.id.hate_area).getVisibility());
        assertEquals("周末爬山", text(result, R.id.same_group_1_tv));
        assertEquals(View.VISIBLE, result.findViewById(R.id.same_group_1_iv).getVisibility());
        // There is only one shared group, so the second slot's whole container is hidden.
        assertEquals(View.GONE, ((View) result.findViewById(R.id.same_group_2_iv).getParent()).getVisibility());
        // While the result is open, the avatar mask and the match button switch to their close
        // images.
        assertEquals(R.drawable.user_info_mask_close, drawableOf(result, R.id.info_avatar_match_iv));
        assertEquals(R.drawable.user_info_match_close, drawableOf(profile.getWindow().getDecorView(), R.id.info_btn));

        // back closes the result first, and then leaves
        profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only hides the result, and the activity is not finishing.
        assertEquals(View.GONE, result.getVisibility());
        assertFalse(profile.isFinishing());
    }

    @Test
    public void otherUsersProfileFromASharedGroupAddsAFriend() throws Exception {
        Account other = Screens.register(0);
        long group = createGroup();
        Account me = Screens.register(1);
        // Me joins other's group, so the profile is opened as one member looking at another.
        TestBackend.run(new ApiJoinGroup(group));
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);

        // as a group member's avatar in the group chat opens it
        Activity profile = screens.start(PersonalInfoActivity.class, new Intent()
                .putExtra("settings_intent_personal_info_talker", other.id)
                .putExtra("settings_intent_personal_info_from_group_id", group));
        // The control button turns visible only once the profile has loaded. For a non-friend, its
        // click sends a friend request and shows add_friend_tips.
        waitFor(() -> profile.findViewById(R.id.control_btn).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.control_btn).performClick();
        assertEquals(profile.getString(R.string.add_friend_tips), ShadowToast.getTextOfLatestToast());
        // The request must reach the backend before the other user answers it.
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);

        // the request is waiting at the other user's side: their add makes us friends
        assertTrue(post(other, "/User/MakeFriends/", "{\"user_id\":" + me.id + "}").contains("\"eachother\":true"));
    }

    @Test
    public void friendsProfileChatsAndDeletesTheFriendAfterTheConfirm() throws Exception {
        Account other = Screens.register(0);
        Account me = Screens.register(1);
        // Both users add each other on the backend, and SyncContact then brings the friendship
        // into the local store.
        post(other, "/User/MakeFriends/", "{\"user_id\":" + me.id + "}");
        post(me, "/User/MakeFriends/", "{\"user_id\":" + other.id + "}");
        TestBackend.run(new SyncContact());

        Activity profile = screens.start(PersonalInfoActivity.class, new Intent()
                .putExtra("settings_intent_personal_info_talker", other.id));
        waitFor(() -> profile.findViewById(R.id.control_btn).getVisibility() == View.VISIBLE);
        // For a friend, the same control button opens the chat instead of sending a request.
        profile.findViewById(R.id.control_btn).performClick();
        Intent chat = nextIntent(profile);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other.id, chat.getLongExtra("chat_talker", -1));
        // The chat is opened with the friend's id and a talker type of 0.
        assertEquals(0, chat.getIntExtra("chat_talkertype", -1));

        // Menu item 1 on a friend's profile asks to delete the friend, and nothing is deleted
        // before the confirm.
        shadowOf(profile).clickMenuItem(1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.delete_friend_msg), text(confirm.getWindow().getDecorView(), R.id.alert_message));
        confirm.findViewById(R.id.bn_alert_positive).performClick();
        // After the confirm, the app returns to home on a cleared task, leaving the deleted
        // friend's screens behind.
        Intent home = nextIntent(profile);
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Another add by other now answers eachother false, which shows the friendship is gone on
        // the server.
        assertTrue(post(other, "/User/MakeFriends/", "{\"user_id\":" + me.id + "}").contains("\"eachother\":false"));
    }

    @Test
    public void changeAvatarUploadsThePictureFromTheGallery() throws Exception {
        Account me = Screens.register(1);
        Activity settings = screens.start(PersonalSettingActivity.class, new Intent());
        settings.findViewById(R.id.info_item).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // from the gallery
        // Choosing the gallery starts an ACTION_PICK intent, and its result is fed back as if a
        // test picture had been picked.
        Intent gallery = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(Screens.picture())));

        // The local avatar points at the picked file first, so a file: URL shows that the pick was
        // applied.
        waitFor(() -> AppFacade.getInstance().getUserStore().getUser(me.id).getAvatarUrl().startsWith("file:"));
        String reply = post(me, "/User/GetInfo/", "{\"user_id\":\"" + me.id + "\"}");
        // The server's reply must carry an avatar under /files/ and no empty avatar_url.
        assertTrue(reply, reply.contains("/files/"));
        assertFalse(reply, reply.contains("\"avatar_url\":\"" + "\""));
    }

    @Test
    public void changeNicknameSavesItAndAnEmptyOneIsRefused() throws Exception {
        Account me = Screens.register(1);
        Activity settings = screens.start(PersonalSettingActivity.class, new Intent());
        // The nickname row starts with the nickname from the local store.
        assertEquals(AppFacade.getInstance().getUserStore().getUser(me.id).getNickname(),
                text(settings.getWindow().getDecorView(), R.id.content_tv));
        // clicked returns the settings screen after the click, so screens.next can pick up the
        // nickname editor it started.
        Activity edit = screens.next(clicked(settings, R.id.nick_item), PersonalNickEditActivity.class);

        // save stays off for an empty or unchanged name
        type(edit, R.id.nickname, "   ");
        // A name of only spaces counts as empty, so the save item is not handled and clickMenuItem
        // returns false.
        assertFalse(shadowOf(edit).clickMenuItem(0));
        type(edit, R.id.nickname, "小姜饼");
        assertTrue(shadowOf(edit).clickMenuItem(0));
        waitFor(() -> edit.isFinishing());
        assertEquals("小姜饼", AppFacade.getInstance().getUserStore().getUser(me.id).getNickname());
        String reply = post(me, "/User/GetInfo/", "{\"user_id\":\"" + me.id + "\"}");
        // The nickname is read from the reply at data.user_info[0].nickname, which proves the
        // server stored it.
        assertEquals("小姜饼", new ObjectMapper().readTree(reply).at("/data/user_info/0/nickname").asText());
        // The settings row updates itself after the editor finishes.
        waitFor(() -> "小姜饼".equals(text(settings.getWindow().getDecorView(), R.id.content_tv)));

        // a save answered after its screen has closed
        Activity again = screens.next(clicked(settings, R.id.nick_item), PersonalNickEditActivity.class);
        type(again, R.id.nickname, "姜饼");
        assertTrue(shadowOf(again).clickMenuItem(0));
        // The editor closes before the save is answered, and the new name must still reach the
        // store.
        screens.closeLast();
        waitFor(() -> "姜饼".equals(AppFacade.getInstance().getUserStore().getUser(me.id).getNickname()));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void matchIsCloseOnlyWithZodiacAndSharedTagsAndDistantOnlyWithClashAndCrossedTags() throws Exception {
        Account me = Screens.register(1);
        // Tag names are needed for the tag texts asserted below.
        TestBackend.run(new GetTagListTask());
        Activity host = screens.start(PersonalSettingActivity.class, new Intent());
        // The view is inflated on its own inside a host screen, so its rules can be driven without
        // a profile.
        PersonalMatchResultView view = (PersonalMatchResultView) LayoutInflater.from(host)
                .inflate(R.layout.personal_match_result_view, null);
        long capricorn = noon(1990, 1, 5);
        long virgo = noon(1990, 9, 1);
        long gemini = noon(1990, 6, 15); // clashes with Capricorn
        long aries = noon(1990, 4, 1); // neither
        // This pair is a zodiac match, but likes 1,2 against 3 and hates 11 against 12 share
        // nothing.
        view.setUsers(user(1, capricorn, "1,2", "11"), user(0, virgo, "3", "12"));
        assertEquals(MatchLevel.SO_SO, view.updateMatchResult()); // zodiac alone is not enough
        // With no shared tags, the unmatched-tag area is shown.
        assertEquals(View.VISIBLE, view.findViewById(R.id.unmatch_tag_area).getVisibility());
        view.setUsers(user(1, capricorn, "1,2", "11"), user(0, virgo, "3", "11"));
        // A shared hate, 11, added to the zodiac match is enough for CLOSE.
        assertEquals(MatchLevel.CLOSE, view.updateMatchResult());
        view.setUsers(user(1, capricorn, "1,2", "11"), user(0, gemini, "4", "1"));
        assertEquals(MatchLevel.DISTANT, view.updateMatchResult()); // my like is their hate
        // The crossed tag is labelled as my like on the left, and its name, 旅行 for tag 1, appears
        // on the right.
        assertEquals(host.getString(R.string.my_like), text(view, R.id.left_tag_tv));
        assertEquals("旅行", text(view, R.id.right_tag));
        view.setUsers(user(1, capricorn, "1,2", "11"), user(0, gemini, "1", "13"));
        assertEquals(MatchLevel.SO_SO, view.updateMatchResult()); // a clash with a shared tag
        view.setUsers(user(1, capricorn, "1", "11"), user(1, aries, "3", "1"));
        assertEquals(MatchLevel.SO_SO, view.updateMatchResult()); // crossed tags without a clash
        // Both users have sex 1, so the tip for no zodiac match is the male_male string.
        assertEquals(host.getString(R.string.unmatch_constellation_tips_male_male), text(view, R.id.constellation_area));
    }

    @Test
    public void sharedGroupsArrivingAfterTheResultShowStillShowTheirAvatars() throws Exception {
        Screens.register(1);
        long group = createGroup();
        Activity host = screens.start(PersonalSettingActivity.class, new Intent());
        PersonalMatchResultView view = (PersonalMatchResultView) LayoutInflater.from(host)
                .inflate(R.layout.personal_match_result_view, null);
        long birth = noon(1990, 1, 5);
        // Both users have the same birth date and share no tags.
        view.setUsers(user(1, birth, "1", "11"), user(0, birth, "2", "12"));
        // show runs before any group ids are known, so the group image starts hidden.
        view.show();
        assertEquals(View.GONE, view.findViewById(R.id.same_group_iv).getVisibility());
        // Only the created group is one of the user's. 99999L fills no slot, as the hidden second
        // slot shows.
        view.setOtherGroupIds(Arrays.asList(99999L, group));
        assertEquals(View.VISIBLE, view.findViewById(R.id.same_group_iv).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.same_group_1_iv).getVisibility());
        assertEquals(View.VISIBLE, ((View) view.findViewById(R.id.same_group_1_iv).getParent()).getVisibility());
        assertEquals("周末爬山", text(view, R.id.same_group_1_tv));
        assertEquals(View.GONE, ((View) view.findViewById(R.id.same_group_2_iv).getParent()).getVisibility());
    }

    @Test
    public void constellationChangesOnItsStartDayAndAgeIsTheHalfDecade() {
        Context context = RuntimeEnvironment.getApplication();
        // Each sign changes on its own start day: Capricorn ends on 19 January and Aquarius starts
        // on the 20th, while Sagittarius ends on 21 December and Capricorn starts on the 22nd.
        assertEquals(ZodiacSign.Capricorn, DateTimeUtils.getConstellation(context, noon(1990, 1, 19)));
        assertEquals(ZodiacSign.Aquarius, DateTimeUtils.getConstellation(context, noon(1990, 1, 20)));
        assertEquals(ZodiacSign.Sagittarius, DateTimeUtils.getConstellation(context, noon(1990, 12, 21)));
        assertEquals(ZodiacSign.Capricorn, DateTimeUtils.getConstellation(context, noon(1990, 12, 22)));
        assertEquals("水瓶座", DateTimeUtils.getConstellationName(context, noon(1990, 1, 20)));
        assertEquals(R.drawable.aquarius, DateTimeUtils.getConstellationIcon(context, noon(1990, 1, 20)));
        assertEquals(R.drawable.capricorn, DateTimeUtils.getConstellationIcon(context, noon(1990, 1, 19)));
        // Decade names go by half-decades: 1987 falls in 85后 and 1984 in 80后.
        assertEquals("85后", DateTimeUtils.getDecadeName(context, noon(1987, 3, 1)));
        assertEquals("80后", DateTimeUtils.getDecadeName(context, noon(1984, 3, 1)));
    }

    // ---------------------------------------------------------------- arranging

    private static User user(int sex, long birth, String likeTags, String hateTags) {
        // Builds a bare User for the match view, setting only sex, birth and the tag strings.
        User user = new User();
        user.setSex(sex);
        user.setBirth(birth);
        user.setLikeTags(likeTags);
        user.setHateTags(hateTags);
        return user;
    }

    /**
     * Clicks a view and returns the same screen, so a click can be passed straight to
     * screens.next.
     */
    private static Activity clicked(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return screen;
    }

    /** Sets the signed-in user's birth and tags through the app's own task. */
    static void profile(Account me, long birth, String likeTags, String hateTags) throws Exception {
        SetUserInfo info = new SetUserInfo(me.id);
        info.setBirth(birth / 1000); // the wire takes seconds, as RegisterTask sends them
        info.setLikeTags(likeTags);
        info.setHateTags(hateTags);
        // The second element of TestBackend.run's result must be 0, or the test fails here.
        assertEquals(0, TestBackend.run(info)[1]);
    }

    /** A group of the signed-in user's, created as the app creates one. */
    static long createGroup() throws Exception {
        ApiSetGroup create = new ApiSetGroup("add", "周末爬山", "一起去爬山", Collections.singletonList(1L),
                Screens.picture().getPath(), null, null, 0);
        assertEquals(0, TestBackend.run(create)[1]);
        // The new group's id is read from the task after TestBackend.run has finished it.
        return create.getGroupId();
    }

    static long noon(int year, int month, int day) {
        // GregorianCalendar months are zero-based, hence month - 1. For example, noon(1990, 1, 19)
        // is 19 January 1990 at 12:00 in the default time zone.
        GregorianCalendar cal = new GregorianCalendar(year, month - 1, day, 12, 0);
        return cal.getTimeInMillis();
    }
}
