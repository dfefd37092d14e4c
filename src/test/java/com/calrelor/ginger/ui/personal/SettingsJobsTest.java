/*
 * Drives the settings screens reached from the profile through Robolectric, using the shared
 * Screens helper to register an account, start activities and follow the intents they fire. Each
 * test registers its own account first, so the settings screens show that user's phone and
 * password state. The notification test posts friend-request notices straight through the app
 * cache and counts what the shadow NotificationManager holds. The update tests publish a version
 * on UmengUpdateAgent, run OnlineConfigLogic.checkUpdate and idle the main looper, then read the
 * NEW_VERSION key and the new-version red points from AppFacade's configs. The @After step resets
 * the published update and closes every screen the test opened.
 */
package com.calrelor.ginger.ui.personal;

import static com.calrelor.ginger.Screens.nextIntent;
import static com.calrelor.ginger.Screens.text;
import static com.calrelor.ginger.Screens.type;
import static com.calrelor.ginger.Screens.waitFor;
import static com.calrelor.ginger.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.calrelor.ginger.R;
import com.calrelor.ginger.Screens;
import com.calrelor.ginger.Screens.Account;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.account.LoginTask;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.config.OnlineConfigLogic;
import com.calrelor.ginger.model.config.RedPointStore.RedPointBusiness;
import com.calrelor.ginger.model.config.RedPointStore.RedPointLocation;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalInfoActivity;
import com.calrelor.ginger.ui.settings.preferences.PreferencesAboutActivity;
import com.calrelor.ginger.ui.settings.preferences.PreferencesSettingActivity;
import com.calrelor.ginger.ui.settings.preferences.PreferencesVersionActivity;
import com.calrelor.ginger.ui.settings.preferences.SettingsChangePasswordActivity;
import com.calrelor.ginger.ui.whatsnew.WhatsnewActivity;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.PlatformInfo;
import com.umeng.update.UmengUpdateAgent;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
/**
 * The settings jobs from the profile's settings icon on, against the backend stand-in: phone and
 * notification switch, change password, about, welcome, logout, and the version screen with the
 * update check.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Owns every activity a test starts, so closeScreens can close them all after the test.
     */
    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        // Clears what the update agent publishes, so the next test's update check starts with
        // nothing published.
        UmengUpdateAgent.publish(null, null);
        screens.close();
    }

    @Test
    public void settingsShowThePhoneAndTheSwitchTurnsNoticesOffAndOn() throws Exception {
        // Registers and signs in a new account, whose phone the settings row must show.
        Account me = Screens.register(1);
        Activity settings = screens.start(PreferencesSettingActivity.class, new Intent());
        View phone = settings.findViewById(R.id.phone);
        assertEquals(me.phone, text(phone, R.id.content_tv));
        // The clear-cache row is expected to stay hidden on this screen.
        assertEquals(View.GONE, settings.findViewById(R.id.clear_cache).getVisibility());

        NotificationManager notices = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        CheckBox notify = (CheckBox) settings.findViewById(R.id.item_switch);
        assertTrue(notify.isChecked());
        // The switch starts checked, so this first click turns notices off and the next friend
        // request posts nothing.
        notify.performClick();
        AppFacade.getInstance().getCache().notifyFriendRequest();
        assertEquals(0, shadowOf(notices).size());
        // The second click turns notices back on, and the same friend request now shows up as
        // exactly one notification.
        notify.performClick();
        AppFacade.getInstance().getCache().notifyFriendRequest();
        assertEquals(1, shadowOf(notices).size());
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOnesRules() throws Exception {
        Account me = Screens.register(1);
        Activity settings = screens.start(PreferencesSettingActivity.class, new Intent());
        settings.findViewById(R.id.change_pwd).performClick();
        // The change-password screen must be the activity the click started, which screens.next
        // picks up from the settings screen.
        Activity first = screens.next(settings, SettingsChangePasswordActivity.class);
        // no password yet: only the new one is asked for
        assertEquals(View.GONE, first.findViewById(R.id.old_pwd_view).getVisibility());
        type(first, R.id.new_pwd, "ginger_1");
        first.findViewById(R.id.ok_btn).performClick();
        waitForToast(first.getString(R.string.settings_change_pwd_ok));
        assertTrue(first.isFinishing());

        // The screen is started fresh because the first one finished, and it now asks for the old
        // password because one has been set.
        Activity change = screens.start(SettingsChangePasswordActivity.class, new Intent());
        assertEquals(View.VISIBLE, change.findViewById(R.id.old_pwd_view).getVisibility());
        type(change, R.id.old_pwd, "ginger_2");
        type(change, R.id.new_pwd, "ginger");
        // Six characters are enough to enable the button, even though the old password typed here
        // is wrong.
        assertTrue(change.findViewById(R.id.ok_btn).isEnabled());
        type(change, R.id.new_pwd, "gin");
        assertFalse(change.findViewById(R.id.ok_btn).isEnabled()); // shorter than 6
        type(change, R.id.new_pwd, "ginger_2");
        // The old password "ginger_2" is wrong because the real one is "ginger_1", so the screen
        // shows the wrong-password toast and stays open.
        change.findViewById(R.id.ok_btn).performClick();
        assertEquals(change.getString(R.string.settings_change_pwd_wrong), ShadowToast.getTextOfLatestToast());
        type(change, R.id.old_pwd, "ginger_1");
        // The old password is now right, but this new one, mixing other characters with letters,
        // fails the format check and gets the format-error toast.
        type(change, R.id.new_pwd, "姜饼ginger2");
        change.findViewById(R.id.ok_btn).performClick();
        assertEquals(change.getString(R.string.reset_pwd_format_error), ShadowToast.getTextOfLatestToast());
        type(change, R.id.new_pwd, "Ginger.Pass-2026"); // 16 characters, the most the rules take
        change.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> change.isFinishing());
        // The push config keeps the MD5 hex of the new password's bytes rather than its text, so
        // the assertion hashes the same string the same way.
        assertEquals(GeneralUtils.md5Hex("Ginger.Pass-2026".getBytes()),
                AppFacade.getInstance().getPushConfig().getString(ConfigKey.PWD, ""));

        // Logging in again with the new password proves the server accepted the change. A second
        // element of 0 in the result array is what these tests take as success.
        assertEquals(0, TestBackend.run(new LoginTask(me.phone, "", "Ginger.Pass-2026"))[1]);
    }

    @Test
    public void aboutShowsItsSixteenIconsOneASecond() throws Exception {
        Screens.register(1);
        Activity settings = screens.start(PreferencesSettingActivity.class, new Intent());
        settings.findViewById(R.id.about).performClick();
        Activity about = screens.next(settings, PreferencesAboutActivity.class);
        RecyclerView icons = (RecyclerView) about.findViewById(R.id.about_msg_list);
        // The first pass of the looper shows only the first icon.
        ShadowLooper.idleMainLooper();
        assertEquals(1, icons.getAdapter().getItemCount());
        // Twenty seconds of looper time covers the fifteen further seconds that fifteen more icons
        // need at one a second, with time to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(16, icons.getAdapter().getItemCount());
    }

    @Test
    public void welcomeOpensTheWhatsNewSlides() throws Exception {
        Screens.register(1);
        Activity settings = screens.start(PreferencesSettingActivity.class, new Intent());
        settings.findViewById(R.id.welcome).performClick();
        // The welcome row fires an intent for the what's-new slides, which the test reads without
        // starting them.
        assertEquals(WhatsnewActivity.class.getName(), nextIntent(settings).getComponent().getClassName());
    }

    @Test
    public void versionScreenShowsTheCurrentVersionAndANewOnesRedPointsAndPrompt() throws Exception {
        Screens.register(1);
        // with nothing published the check finds nothing
        HomeTabActivity home = screens.start(HomeTabActivity.class, new Intent());
        // Idling lets the home screen's start-up work finish, which with nothing published leaves
        // NEW_VERSION empty.
        ShadowLooper.idleMainLooper();
        assertEquals("", AppFacade.getInstance().getPushConfig().getString(ConfigKey.NEW_VERSION, ""));
        Activity version = screens.start(PreferencesVersionActivity.class, new Intent());
        assertEquals(version.getString(R.string.current_version, PlatformInfo.getVersionName()),
                text(version.getWindow().getDecorView(), R.id.version_tv));
        // With no newer version known, the version screen hides its check-update line.
        assertEquals(View.GONE, version.findViewById(R.id.check_update_tv).getVisibility());

        UmengUpdateAgent.publish("9.9.9", "新的聊天表情");
        // The home screen is the context for this check, and false requests an automatic check,
        // which as the later test shows brings up no prompt.
        OnlineConfigLogic.checkUpdate(home, false);
        ShadowLooper.idleMainLooper();
        assertEquals("9.9.9", AppFacade.getInstance().getPushConfig().getString(ConfigKey.NEW_VERSION, ""));
        // A newly seen version marks the red point on the home screen's self tab, the profile's
        // unread marker and the settings version row.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tab_self_point).getVisibility());
        Activity profile = screens.start(PersonalInfoActivity.class, new Intent()
                .putExtra("settings_intent_personal_info_talker", AppFacade.getInstance().getLoginUserId()));
        assertEquals(View.VISIBLE, profile.getWindow().getDecorView().findViewById(R.id.unread).getVisibility());
        Activity settings = screens.start(PreferencesSettingActivity.class, new Intent());
        View versionItem = settings.findViewById(R.id.version);
        assertEquals(View.VISIBLE, versionItem.findViewById(R.id.red_point).getVisibility());

        versionItem.performClick();
        version = screens.next(settings, PreferencesVersionActivity.class);
        // Opening the version screen clears the settings row's red point and the new-version mark
        // at the SETTING_ABOUT location.
        assertEquals(View.GONE, versionItem.findViewById(R.id.red_point).getVisibility());
        assertFalse(AppFacade.getInstance().getAppConfig().hasRedPoint(RedPointBusiness.RP_Business_New_Version,
                RedPointLocation.RP_Location_SETTING_ABOUT));
        assertEquals(version.getString(R.string.new_version, "9.9.9"),
                text(version.getWindow().getDecorView(), R.id.check_update_tv));
        // A tap on the check-update line starts the update check, which brings up a prompt dialog
        // titled UMUpdateTitle that names the new version.
        version.findViewById(R.id.check_update_tv).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(version.getString(R.string.UMUpdateTitle), shadowOf(prompt).getTitle().toString());
        assertTrue(shadowOf(prompt).getMessage().toString().contains("9.9.9"));
    }

    @Test
    public void anUpdateCheckMarksTheRedPointsOnlyForAVersionNotSeenBefore() throws Exception {
        Screens.register(1);
        Activity settings = screens.start(PreferencesSettingActivity.class, new Intent());
        // Publishing the installed version name counts as no update, so no red point is marked.
        UmengUpdateAgent.publish(PlatformInfo.getVersionName(), "");
        OnlineConfigLogic.checkUpdate(settings, false);
        ShadowLooper.idleMainLooper();
        assertFalse(hasRedPoint()); // the installed version is no update

        UmengUpdateAgent.publish("9.9.9", "");
        OnlineConfigLogic.checkUpdate(settings, false);
        ShadowLooper.idleMainLooper();
        assertTrue(hasRedPoint());
        // The check with false marks the red points but opens no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog()); // only a manual check prompts
        // Unmarking the tab and checking again with 9.9.9 still published leaves the point off,
        // because that version is recorded as already seen.
        AppFacade.getInstance().getAppConfig().unmarkLocation(RedPointBusiness.RP_Business_New_Version,
                RedPointLocation.RP_Location_TAB_SELF);
        OnlineConfigLogic.checkUpdate(settings, false);
        ShadowLooper.idleMainLooper();
        assertFalse(hasRedPoint());

        // 9.9.10 differs from the recorded 9.9.9, so it counts as new: the point comes back and
        // NEW_VERSION is overwritten.
        UmengUpdateAgent.publish("9.9.10", "");
        OnlineConfigLogic.checkUpdate(settings, false);
        ShadowLooper.idleMainLooper();
        assertTrue(hasRedPoint());
        assertEquals("9.9.10", AppFacade.getInstance().getPushConfig().getString(ConfigKey.NEW_VERSION, ""));
    }

    /**
     * Reads only the self-tab mark of the new-version business, which stands here for all the
     * points an update check sets.
     */
    private static boolean hasRedPoint() {
        return AppFacade.getInstance().getAppConfig().hasRedPoint(RedPointBusiness.RP_Business_New_Version,
                RedPointLocation.RP_Location_TAB_SELF);
    }
}
