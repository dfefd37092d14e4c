/*
 * Drives group creation under Robolectric from start to finish. The group cards' menu opens the
 * attitude screen, and the name it builds goes to the card screen. The card screen's declaration,
 * avatar and permission go to the tag screen, whose finish button creates the group through
 * TestBackend. Every test registers a user first, and the refusal tests make three groups
 * beforehand with createGroup. Screens are opened through one shared Screens object that
 * closeScreens releases. Results between screens are passed back explicitly with receiveResult, so
 * each screen's result handling runs only when a test calls it.
 */
package com.calrelor.ginger.ui.group;

import static com.calrelor.ginger.Screens.nextIntent;
import static com.calrelor.ginger.Screens.picture;
import static com.calrelor.ginger.Screens.text;
import static com.calrelor.ginger.Screens.waitFor;
import static com.calrelor.ginger.ui.group.GroupCardJobsTest.backendAndWhatsNewSeen;
import static com.calrelor.ginger.ui.group.GroupCardJobsTest.createGroup;
import static com.calrelor.ginger.ui.group.GroupCardJobsTest.home;
import static com.calrelor.ginger.ui.group.GroupCardJobsTest.layout;
import static com.calrelor.ginger.ui.group.GroupCardJobsTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.Screens;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.tag.GetTagListTask;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.base.BaseInputActivity;
import com.calrelor.ginger.widget.MiAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating a group from the group cards' menu, against the backend stand-in: the server's check,
 * the name with an attitude word, the card, the tag and the creation, with the server's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupJobsTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own Screens
     * and nothing opened in one test is reused by another.
     */
    private final Screens screens = new Screens();

    @Before
    public void backend() throws Exception {
        // Shared setup from GroupCardJobsTest runs before every test, so each test starts from the
        // same backend state.
        backendAndWhatsNewSeen();
    }

    @After
    public void closeScreens() {
        // Runs even when an assertion fails, so activities opened through screens are released
        // after every test.
        screens.close();
    }

    @Test
    public void menuCreateNamesTheGroupSetsItsCardAndTagAndOpensItsProfile() throws Exception {
        TestBackend.register(1);
        GroupCardFragment cards = home(screens);
        // Waits until the popular prefix tags have loaded, so the words the attitude screen shows
        // are there before the menu opens it.
        waitFor(() -> !AppFacade.getInstance().getTagManager().getPopularTags("prefix").isEmpty());
        // Menu item 2 starts creation, and the attitude screen opens only if the server's check
        // passes; the fourth-group test shows the refusal path.
        menu(cards, 2);
        Activity attitude = screens.next(cards.getActivity(), ChooseGroupAttitudeActivity.class);
        positive(ShadowDialog.getLatestDialog()); // the naming tip

        // a prefix word, then the rest of the name: at most 15 characters together
        attitude.findViewById(R.id.group_attitude_change_btn).performClick();
        wordView(attitude, "深夜").performClick();
        assertEquals(View.VISIBLE, attitude.findViewById(R.id.group_attitude_check_area).getVisibility());
        assertEquals("深夜", text(attitude.findViewById(android.R.id.content), R.id.group_name_prefix_tv));
        EditText name = (EditText) attitude.findViewById(R.id.group_name_et);
        // The whole name may have at most 15 characters and the prefix 深夜 takes 2 of them, so the
        // box's first filter allows 15 - 2 = 13.
        assertEquals(13, ((InputFilter.LengthFilter) name.getFilters()[0]).getMax());
        name.setText("读书会");
        Activity card = screens.next(attitude, R.id.group_attitude_ok_btn, ChooseGroupCardActivity.class);
        // The card screen receives the joined subject and the picked prefix's id, with no suffix
        // extra, because only a prefix was chosen.
        assertEquals("深夜读书会", card.getIntent().getStringExtra("intent_group_subject"));
        assertEquals(22L, card.getIntent().getLongExtra("intent_group_prefix", -1));
        assertFalse(card.getIntent().hasExtra("intent_group_suffix"));

        // the card: the declaration through the input screen, the avatar, the permission
        assertEquals("深夜读书会", text(card.findViewById(android.R.id.content), R.id.group_name_tv));
        View next = card.findViewById(R.id.actionbar_btn_tv);
        assertFalse(next.isEnabled());
        card.findViewById(R.id.group_declaration_tv).performClick();
        // nextIntent only returns the started intent, so the test starts BaseInputActivity itself
        // with that intent.
        Intent inputIntent = nextIntent(card);
        assertEquals(BaseInputActivity.class.getName(), inputIntent.getComponent().getClassName());
        assertEquals(15, inputIntent.getIntExtra("intent_max_length", 0));
        Activity input = screens.start(BaseInputActivity.class, inputIntent);
        ((EditText) input.findViewById(R.id.input_edittext)).setText("一起熬夜\n读书");
        // With text in the box the control button reads OK; with an empty box it reads cancel, as
        // anEmptyNameOrDeclarationIsRefused checks.
        assertEquals(input.getString(R.string.ok), text(input.findViewById(android.R.id.content), R.id.ctrl_btn));
        input.findViewById(R.id.ctrl_btn).performClick();
        assertTrue(input.isFinishing());
        // Handing the input screen's result to the card screen is what updates the declaration,
        // and its line break comes back shown as a space.
        shadowOf(card).receiveResult(inputIntent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals("一起熬夜 读书", text(card.findViewById(android.R.id.content), R.id.group_declaration_tv));
        // A declaration alone does not enable next; an avatar is still missing.
        assertFalse(next.isEnabled());

        card.findViewById(R.id.group_avatar).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // from the gallery
        Intent gallery = nextIntent(card);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The Uri of a local picture file is returned as the gallery's pick, and the card screen
        // reads it from the result's data.
        shadowOf(card).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // Only now are subject, declaration and avatar all set, and next turns on.
        assertTrue(next.isEnabled());

        card.findViewById(R.id.group_permission_area).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_list);
        // The dialog's list has no child rows until it is laid out, so getChildAt would return
        // null without this.
        layout(choices);
        choices.getChildAt(1).performClick(); // only boys, answered once the check mark has moved
        // The choice is applied after a delay, so the main looper is advanced 300 ms before the
        // label and its color are checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        TextView permission = (TextView) card.findViewById(R.id.group_permission_tv);
        assertEquals(card.getString(R.string.group_permission_only_boy), permission.getText().toString());
        assertEquals(card.getResources().getColor(R.color.group_permission_blue), permission.getCurrentTextColor());

        Activity tag = screens.next(card, R.id.actionbar_btn_tv, ChooseGroupTagActivity.class);
        // "Only boys" travels to the tag screen as permission 2, and the created group keeps the
        // same value.
        assertEquals(2, tag.getIntent().getIntExtra("intent_group_permission", 0));
        assertEquals("一起熬夜 读书", tag.getIntent().getStringExtra("intent_group_declaration"));

        // a tag, then other bubbles, then finish creates the group with that tag, whose profile
        // opens on the welcome editor
        View finish = tag.findViewById(R.id.actionbar_btn_tv);
        // Finish stays off until a tag is picked.
        assertFalse(finish.isEnabled());
        wordView(tag, "游戏").performClick();
        // Changing the bubbles keeps the tag already picked, and the label below still shows 游戏.
        tag.findViewById(R.id.changed_btn).performClick();
        assertEquals("游戏", text(tag.findViewById(android.R.id.content), R.id.group_tag_tv));
        finish.performClick();
        Intent profile = nextIntent(tag);
        assertEquals(GroupProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opens with this flag so the welcome editor shows first.
        assertTrue(profile.getBooleanExtra("intent_jump_to_set_welcome", false));
        long id = profile.getLongExtra("intent_group_id", 0);
        GroupInfo group = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(id);
        assertEquals("深夜读书会", group.getSubject());
        assertEquals("一起熬夜 读书", group.getIntro());
        assertEquals(2, (int) group.getPermission());
        // The group stores the tag's id string, not the word 游戏.
        assertEquals("41", group.getTags());
        // The avatar is stored as a path containing /files/, not as the gallery Uri; the assertion
        // message shows the real value if the check fails.
        assertTrue(group.getAvatar(), group.getAvatar().contains("/files/"));
        assertTrue(group.getIsMember());

        // each screen closes as the next reports success
        assertTrue(tag.isFinishing());
        // Each screen finishes only after RESULT_OK comes back from the screen it started, so the
        // chain unwinds from tag back to attitude.
        shadowOf(card).receiveResult(tag.getIntent(), Activity.RESULT_OK, null);
        assertTrue(card.isFinishing());
        shadowOf(attitude).receiveResult(card.getIntent(), Activity.RESULT_OK, null);
        assertTrue(attitude.isFinishing());
    }

    @Test
    public void theServerRefusesAFourthGroupWithItsWording() throws Exception {
        TestBackend.register(0);
        // Three groups made beforehand reach the server's limit of three, so the check behind the
        // menu refuses a fourth.
        for (int i = 0; i < 3; i++) {
            createGroup("我的第" + i + "个群", "", 0);
        }
        GroupCardFragment cards = home(screens);
        menu(cards, 2);
        // The dialog shows the server's own wording word for word.
        assertEquals("每人最多创建3个群，你已经创建满了", text(alert().findViewById(android.R.id.content), R.id.alert_message));
        // After the refusal no create screen is started.
        assertNull(shadowOf(cards.getActivity()).getNextStartedActivity());
    }

    @Test
    public void aGroupUnderReviewShowsTheReviewDialogAndGoesHome() throws Exception {
        TestBackend.register(1);
        Activity tag = tagScreen("海外代购小分队");
        tag.findViewById(R.id.actionbar_btn_tv).performClick();
        // Finishing this subject does not create the group; the server holds it for review and the
        // review dialog appears instead.
        Dialog review = alert();
        assertEquals(tag.getString(R.string.group_need_review), text(review.findViewById(android.R.id.content), R.id.alert_message));
        positive(review);
        assertTrue(tag.isFinishing());
        // Confirming the dialog finishes the tag screen and returns home.
        assertEquals(HomeTabActivity.class.getName(), nextIntent(tag).getComponent().getClassName());
        assertTrue(AppFacade.getInstance().getGroupInfoStore().getGroups().isEmpty()); // nothing saved yet
    }

    @Test
    public void reachingTheLimitWhileCreatingGoesHome() throws Exception {
        TestBackend.register(0);
        for (int i = 0; i < 3; i++) { // made meanwhile, after the check that opened the create screens
            createGroup("我的第" + i + "个群", "", 0);
        }
        Activity tag = tagScreen("周末羽毛球");
        tag.findViewById(R.id.actionbar_btn_tv).performClick();
        assertEquals(HomeTabActivity.class.getName(), nextIntent(tag).getComponent().getClassName());
        // The toast carries a shorter wording than the menu's refusal dialog, and the tag screen
        // still finishes and returns home.
        assertEquals("每人最多创建3个群", ShadowToast.getTextOfLatestToast());
        assertTrue(tag.isFinishing());
    }

    @Test
    public void anEmptyNameOrDeclarationIsRefused() throws Exception {
        TestBackend.register(1);
        // The tag list is loaded directly, because this test opens the attitude screen without
        // going through the menu.
        TestBackend.run(new GetTagListTask());
        Activity attitude = screens.start(ChooseGroupAttitudeActivity.class, null);
        wordView(attitude, "俱乐部").performClick();
        // 俱乐部 is a suffix word, so the suffix label appears after the name box.
        assertEquals(View.VISIBLE, attitude.findViewById(R.id.group_name_suffix_tv).getVisibility());
        ((EditText) attitude.findViewById(R.id.group_name_et)).setText("   ");
        attitude.findViewById(R.id.group_attitude_ok_btn).performClick();
        assertEquals(attitude.getString(R.string.create_group_need_name_tips), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(attitude).getNextStartedActivity());

        // the input screen: empty is a cancel, and it keeps at most the given length
        Intent inputIntent = new Intent(attitude, BaseInputActivity.class).putExtra("intent_input_text", "")
                .putExtra("intent_max_length", 15);
        Activity input = screens.start(BaseInputActivity.class, inputIntent);
        assertEquals(input.getString(R.string.cancel), text(input.findViewById(android.R.id.content), R.id.ctrl_btn));
        EditText box = (EditText) input.findViewById(R.id.input_edittext);
        // Seventeen characters are typed, and the length limit of 15 drops the last two.
        box.setText("一二三四五六七八九十一二三四五六七");
        assertEquals(15, box.getText().length());
        box.setText("");
        input.findViewById(R.id.ctrl_btn).performClick();
        // Confirming an empty box returns RESULT_CANCELED, so the caller keeps its previous text.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(input).getResultCode());

        // a declaration of spaces leaves next off, even with an avatar
        Activity card = screens.start(ChooseGroupCardActivity.class,
                new Intent().putExtra("intent_group_subject", "读书俱乐部").putExtra("intent_group_suffix", 31L));
        card.findViewById(R.id.group_avatar).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(card).receiveResult(nextIntent(card), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        card.findViewById(R.id.group_declaration_tv).performClick();
        shadowOf(card).receiveResult(nextIntent(card), Activity.RESULT_OK,
                new Intent().putExtra("intent_input_text", "   "));
        // A declaration of spaces counts as empty, so next stays off even though the avatar is
        // set.
        assertFalse(card.findViewById(R.id.actionbar_btn_tv).isEnabled());
    }

    // ---------------------------------------------------------------- driving the screens

    /** The tag screen as the card screen opens it, with a tag picked. */
    private Activity tagScreen(String subject) throws Exception {
        // Loads the tags the tag screen shows, because this helper opens it directly rather than
        // through the card screen.
        TestBackend.run(new GetTagListTask());
        Intent intent = new Intent().putExtra("intent_group_subject", subject)
                .putExtra("intent_group_prefix", -1L).putExtra("intent_group_suffix", -1L)
                .putExtra("intent_group_avatar", picture().getAbsolutePath())
                .putExtra("intent_group_declaration", "一起玩").putExtra("intent_group_permission", 0);
        // Prefix and suffix are both -1, the avatar is the picture file's path and the permission
        // is 0; the tests then only need to press finish.
        Activity tag = screens.start(ChooseGroupTagActivity.class, intent);
        wordView(tag, "游戏").performClick();
        return tag;
    }

    /** The visible word or tag view that shows this text. */
    private static View wordView(Activity screen, String word) {
        List<View> found = new ArrayList<View>();
        // findViewsWithText matches any text containing the word, ignoring case. The double cast
        // through List<?> lets the list be passed as the ArrayList the method wants.
        screen.findViewById(android.R.id.content).findViewsWithText((ArrayList<View>) (List<?>) found, word,
                View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // Keeps only a visible view whose whole text equals the word, which skips hidden
            // bubbles and longer texts that merely contain it.
            if (view.getVisibility() == View.VISIBLE && word.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        // Fails the test and names the word that was not found.
        throw new AssertionError("no view shows " + word);
    }

    /** The alert dialog on screen, once it shows. */
    private static Dialog alert() {
        // A one-element array lets the lambda store its result, because a captured local variable
        // must be effectively final.
        final Dialog[] found = {null};
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs already dismissed stay in the shown list, so isShowing filters them out;
                // among those still showing, the last one wins.
                if (dialog instanceof MiAlertDialog && dialog.isShowing()) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void positive(Dialog dialog) {
        // Presses the custom dialog's positive button by its id.
        dialog.findViewById(R.id.bn_alert_positive).performClick();
    }
}
