/*
 * Plays the daily group puzzle against the test backend through PuzzleActivity and ChatActivity.
 * It also checks PuzzleLogic's rules for when the automatic game is due. Each test registers
 * members, builds groups through ApiSetGroup and ApiJoinGroup, and moves other members' game state
 * with direct posts. It then opens the screens and polls, through waitFor, until network replies
 * and main-looper animations have produced the expected views. Store contents are read from
 * AppFacade's cover, cover-history and puzzle stores to confirm what the screens saved. Successful
 * API results can be recorded in order by listeners registered through watchApis; @After waits for
 * the API queue to drain, closes the screens and unregisters those listeners, in that order.
 */
package com.calrelor.ginger.ui.puzzle;

import static com.calrelor.ginger.Screens.drawableOf;
import static com.calrelor.ginger.Screens.layout;
import static com.calrelor.ginger.Screens.loginAs;
import static com.calrelor.ginger.Screens.text;
import static com.calrelor.ginger.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.Screens;
import com.calrelor.ginger.Screens.Account;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.config.RedPointStore;
import com.calrelor.ginger.model.dao.Cover;
import com.calrelor.ginger.model.dao.CoverHistory;
import com.calrelor.ginger.model.dao.GifItemInfo;
import com.calrelor.ginger.model.dao.Puzzle;
import com.calrelor.ginger.model.emoji.EmojiGroup;
import com.calrelor.ginger.model.emoji.EmojiLogic;
import com.calrelor.ginger.model.emoji.GifEmojiGroup;
import com.calrelor.ginger.model.group.ApiGetGroupPuzzles;
import com.calrelor.ginger.model.group.ApiJoinGroup;
import com.calrelor.ginger.model.group.ApiSetGroup;
import com.calrelor.ginger.model.storage.PuzzleLogic;
import com.calrelor.ginger.ui.chat.ChatActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The daily group puzzle game as a group member plays it, through PuzzleActivity opened with the
 * intent the chat builds, against the backend stand-in; then the rules of the daily auto game.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleJobsTest {
    /** How far the main looper's clock moves on between the checks of a wait: the animations run on it. */
    private static final long CLOCK_STEP_MILLIS = 50;

    /**
     * Owns the activities started through open and chat; closeNow closes them, and some tests call
     * it in the middle so the next chat starts fresh.
     */
    private final Screens screens = new Screens();
    /**
     * The ids of the watched APIs that succeeded, in the order their results arrived; listeners
     * append to it and tests compare it whole.
     */
    private final List<Integer> apisSeen = new ArrayList<Integer>();
    /**
     * One unregister action per watched API, run after each test.
     */
    private final List<Runnable> watchers = new ArrayList<Runnable>();

    @Before
    public void startBackend() throws Exception {
        // The backend must be running before any member can be registered.
        TestBackend.start();
    }

    @After
    public void finishRequestsAndCloseScreens() {
        // Waiting for the queue to empty keeps a request that is still running from landing after
        // its screens are closed or in the next test.
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
        screens.closeNow();
        // The listeners are removed last, so none records an API result into a later test's list.
        for (Runnable unwatch : watchers) {
            unwatch.run();
        }
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void openingLoadsAndSavesTheCoverAndRetryLoadsItAfterAFailure() throws Exception {
        Account owner = member();
        Account me = member();
        long group = group(owner);
        // Only the second account joins later, so the first open happens as a signed-in
        // non-member.
        loginAs(me);

        // not yet a member: the stand-in refuses, the screen offers a retry
        Activity puzzle = open(group);
        TextView start = (TextView) puzzle.findViewById(R.id.start_btn);
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        assertEquals(puzzle.getString(R.string.puzzle_retry), start.getText().toString());
        assertEquals(puzzle.getString(R.string.puzzle_failure), ShadowToast.getTextOfLatestToast());
        // A failed load leaves no cover history for the group.
        assertNull(AppFacade.getInstance().getCoverHistoryStore().get(group));

        assertEquals(0, TestBackend.run(new ApiJoinGroup(group))[1]);
        // Retrying after the join loads the cover, and the button turns into the start button.
        start.performClick();
        waitFor(() -> puzzle.getString(R.string.puzzle_start).equals(start.getText().toString()));
        // The same request the screen made, sent directly, gives the cover id and URLs the screen
        // should have saved.
        JsonNode served = post(me, "/Group/GetPuzzles/", "\"group_id\":" + group);
        long coverId = served.path("cover_id").asLong();
        assertEquals(coverId, (long) AppFacade.getInstance().getCoverHistoryStore().get(group).getCoverId());
        Cover cover = AppFacade.getInstance().getCoverStore().get(coverId);
        assertEquals(served.path("cover_front_url").asText(), cover.getFrontUrl());
        // The saved cover has four pieces; the later tests rely on this when they count picks.
        assertEquals(4, AppFacade.getInstance().getPuzzleStore().getPuzzles(group, coverId).size());
        assertEquals(cover.getRule(), text(puzzle, R.id.rule_content_tv));
        assertEquals(cover.getIntro(), text(puzzle, R.id.description_tv));
    }

    @Test
    public void startingTodaysGameDropsTheCardsRefreshesTheGroupAndTheChatReportsIt() throws Exception {
        Account me = member();
        long group = group(me);
        Activity puzzle = open(group);
        View start = puzzle.findViewById(R.id.start_btn);
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        // Watches the two APIs the start is expected to run. The test expects both, in this order,
        // after the cards drop.
        watchApis(32, 9);

        start.performClick();
        View left = puzzle.findViewById(R.id.card_left_iv);
        // The cards are ready once the left card has a click listener; waiting for both API
        // results as well keeps the order check below from running early.
        waitFor(() -> left.hasOnClickListeners() && apisSeen.size() == 2);
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.card_right_iv).getVisibility());
        assertEquals(View.INVISIBLE, start.getVisibility());
        assertEquals(Arrays.asList(32, 9), apisSeen);

        // the user's own start message, as PuzzleToItem shows it; a tap opens this group's puzzle
        Activity chat = chat(group);
        // lastRow waits until the chat has its messages and no request is still running.
        View bubble = lastRow(chat);
        String started = ((TextView) bubble.findViewById(R.id.content_tv)).getText().toString();
        assertTrue(started, started.endsWith("开启了今天的拼图游戏"));
        bubble.findViewById(R.id.puzzle_area).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), opened.getComponent().getClassName());
        // The intent carries the group id in the extra PuzzleActivity reads, which is set here
        // because a tap on the bubble started it.
        assertEquals(group, opened.getLongExtra("puzzle_intent_group_id", -1));
    }

    @Test
    public void theChatsPuzzleBubbleButtonAndAMembersPuzzleMessageOpenThePuzzle() throws Exception {
        Account other = member();
        Account me = member();
        long group = group(other, me);
        // Another member starts the game directly at the backend, so the chat sees someone else's
        // start message.
        startGame(other, group);

        watchApis(9);
        Activity chat = chat(group);
        View bubble = lastRow(chat); // the member's start message, as ChatPuzzleItem shows it
        String started = ((TextView) bubble.findViewById(R.id.content_tv)).getText().toString();
        assertTrue(started, started.endsWith("开启了今天的拼图游戏"));
        assertTrue(apisSeen.contains(9)); // a start message refreshes the group
        bubble.findViewById(R.id.puzzle_area).performClick();
        Intent fromMessage = shadowOf(chat).getNextStartedActivity();
        assertEquals(group, fromMessage.getLongExtra("puzzle_intent_group_id", -1));

        chat.findViewById(R.id.camera_btn).performClick();
        // One second of looper time lets the camera button's panel appear before its puzzle entry
        // is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        chat.findViewById(R.id.bubble4_area).performClick();
        IntentForResult fromButton =
                shadowOf(chat).getNextStartedActivityForResult();
        // The bubble button starts the puzzle for a result with request code 6, the same code the
        // automatic opening uses.
        assertEquals(6, fromButton.requestCode);
        assertEquals(group, fromButton.intent.getLongExtra("puzzle_intent_group_id", -1));

        // the puzzle opened from the chat loads today's started game: the cards drop at once
        Activity puzzle = open(fromButton.intent);
        waitFor(() -> puzzle.findViewById(R.id.card_left_iv).hasOnClickListeners());
    }

    @Test
    public void pickingACardShowsTheNewPieceThenItsTileShowsItAgain() throws Exception {
        Account me = member();
        long group = group(me);
        long coverId = startGame(me, group);
        Activity puzzle = open(group);
        View left = puzzle.findViewById(R.id.card_left_iv);
        waitFor(() -> left.hasOnClickListeners());

        left.performClick();
        View result = puzzle.findViewById(R.id.card_result_iv);
        // The result is done animating once it is visible at full horizontal scale.
        waitFor(() -> result.getVisibility() == View.VISIBLE && result.getScaleX() == 1f);
        // A winning pick shows the OK title, the first piece's intro, and the backend records this
        // user as the first piece's picker.
        assertEquals(R.drawable.puzzle_result_ok, drawableOf(puzzle, R.id.result_title_iv));
        Puzzle piece = AppFacade.getInstance().getPuzzleStore().getPuzzles(group, coverId).get(0);
        assertEquals(piece.getIntro(), text(puzzle, R.id.result_story_tv));
        assertEquals(me.id, post(me, "/Group/GetPuzzles/", "\"group_id\":" + group)
                .path("puzzles").get(0).path("select_user_id").asLong());

        // the result flies into its tile; the tile then shows the piece's front and intro
        puzzle.findViewById(R.id.result_mask).performClick();
        ViewGroup board = (ViewGroup) puzzle.findViewById(R.id.puzzle_card_bg);
        // Only the tile of the piece just won takes clicks; the next tile, still unpicked, has no
        // listener.
        waitFor(() -> result.getVisibility() == View.GONE && board.getChildAt(0).hasOnClickListeners());
        assertFalse(board.getChildAt(1).hasOnClickListeners());
        // Tapping the won tile shows the result view again with the same piece intro.
        board.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.result_story_tv).getVisibility());
        assertEquals(piece.getIntro(), text(puzzle, R.id.result_story_tv));
    }

    @Test
    public void aSecondPickInAGroupAndAFourthGroupOfTheDayShowTheirMessages() throws Exception {
        Account owner = member();
        Account other = member();
        Account me = member();
        // The first three groups share an owner and the fourth does not. The user picks in the
        // first three, then starts a game in the fourth.
        long[] groups = {group(owner, me), group(owner, me), group(owner, me), group(other, me)};
        for (int i = 0; i < 3; i++) {
            long coverId = startGame(me, groups[i]);
            post(me, "/Group/PickPuzzle/", "\"group_id\":" + groups[i] + ",\"cover_id\":" + coverId);
        }
        startGame(me, groups[3]);

        Activity again = open(groups[0]);
        // Back in a group where a pick was made today, the screen shows the per-group limit toast
        // and the cards stay inert.
        waitForToast(again.getString(R.string.puzzle_pick_one_group_max), CLOCK_STEP_MILLIS);
        assertEquals(View.VISIBLE, again.findViewById(R.id.puzzle_card_bg).getVisibility());
        assertFalse(again.findViewById(R.id.card_left_iv).hasOnClickListeners());

        Activity fourth = open(groups[3]);
        // After picks in three groups, the fourth group's screen shows the groups limit toast
        // instead of offering a pick.
        waitForToast(fourth.getString(R.string.puzzle_pick_groups_max), CLOCK_STEP_MILLIS);
        assertFalse(fourth.findViewById(R.id.card_left_iv).hasOnClickListeners());
    }

    @Test
    public void aPickAfterTheLastPieceWentToAnotherMemberWinsNothing() throws Exception {
        Account[] others = {member(), member(), member(), member()};
        Account me = member();
        // Five members share four pieces. Three others pick first, leaving one piece when the
        // screen loads.
        long group = group(others[0], others[1], others[2], others[3], me);
        long coverId = startGame(me, group);
        for (int i = 0; i < 3; i++) {
            post(others[i], "/Group/PickPuzzle/", "\"group_id\":" + group + ",\"cover_id\":" + coverId);
        }
        Activity puzzle = open(group);
        View right = puzzle.findViewById(R.id.card_right_iv);
        waitFor(() -> right.hasOnClickListeners());
        // The fourth member takes the last piece after the cards are ready but before the tap, so
        // the screen still shows them as open while the backend has none left.
        post(others[3], "/Group/PickPuzzle/", "\"group_id\":" + group + ",\"cover_id\":" + coverId);

        right.performClick();
        View result = puzzle.findViewById(R.id.card_result_iv);
        waitFor(() -> result.getVisibility() == View.VISIBLE && result.getScaleX() == 1f);
        // The result therefore shows the nothing title, with no story and no shine.
        assertEquals(R.drawable.puzzle_result_nothing, drawableOf(puzzle, R.id.result_title_iv));
        assertEquals(View.GONE, puzzle.findViewById(R.id.result_story_tv).getVisibility());
        assertEquals(View.GONE, puzzle.findViewById(R.id.card_shine_iv).getVisibility());
    }

    @Test
    public void pickingTheLastPieceShowsTheFinishedCoverAndItsStory() throws Exception {
        Account[] others = {member(), member(), member()};
        Account me = member();
        // Three others take three of the four pieces, so this user's pick takes the last one and
        // finishes the cover.
        long group = group(others[0], others[1], others[2], me);
        long coverId = startGame(me, group);
        for (Account other : others) {
            post(other, "/Group/PickPuzzle/", "\"group_id\":" + group + ",\"cover_id\":" + coverId);
        }
        Activity puzzle = open(group);
        View left = puzzle.findViewById(R.id.card_left_iv);
        waitFor(() -> left.hasOnClickListeners());
        left.performClick();
        View result = puzzle.findViewById(R.id.card_result_iv);
        waitFor(() -> result.getVisibility() == View.VISIBLE && result.getScaleX() == 1f);
        puzzle.findViewById(R.id.result_mask).performClick();

        View finished = puzzle.findViewById(R.id.card_finish_iv);
        View unlock = puzzle.findViewById(R.id.gif_unlock_btn);
        waitFor(() -> finished.getVisibility() == View.VISIBLE && unlock.getVisibility() == View.VISIBLE);
        // The finished cover opens the full story, which is the cover's story from the store, and
        // a tap on the story hides it again.
        finished.performClick();
        View story = puzzle.findViewById(R.id.puzzle_all_story_container);
        assertEquals(View.VISIBLE, story.getVisibility());
        assertEquals(AppFacade.getInstance().getCoverStore().get(coverId).getStory(),
                text(puzzle, R.id.puzzle_all_story_content_tv));
        story.performClick();
        assertEquals(View.GONE, story.getVisibility());
    }

    @Test
    public void unlockingTheFinishedCoversGifPutsItInTheEmojiPanel() throws Exception {
        Account[] others = {member(), member(), member()};
        Account me = member();
        long group = group(others[0], others[1], others[2], me);
        long coverId = startGame(me, group);
        // All four pieces, including this user's, are taken before the screen opens, so it loads
        // straight into the finished state with the unlock button ready.
        for (Account player : new Account[] {others[0], others[1], others[2], me}) {
            post(player, "/Group/PickPuzzle/", "\"group_id\":" + group + ",\"cover_id\":" + coverId);
        }
        Activity puzzle = open(group);
        TextView unlock = (TextView) puzzle.findViewById(R.id.gif_unlock_btn);
        waitFor(() -> unlock.getVisibility() == View.VISIBLE && unlock.hasOnClickListeners());
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.card_finish_iv).getVisibility());
        // Watches the three APIs the unlock is expected to run, and the test expects them in the
        // order 35, 33, 34.
        watchApis(35, 33, 34);

        unlock.performClick();
        waitFor(() -> apisSeen.size() == 3);
        assertEquals(Arrays.asList(35, 33, 34), apisSeen);
        assertEquals(puzzle.getString(R.string.puzzle_gif_unlock_ok), unlock.getText().toString());
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.puzzle_gif_container).getVisibility());
        Cover cover = AppFacade.getInstance().getCoverStore().get(coverId);
        boolean inPanel = false;
        // Finds the emoji group with the cover's GIF id and looks for the cover's GIF item in it.
        // intValue is compared so the boxed ids are compared by value, not by reference.
        for (EmojiGroup emojiGroup : EmojiLogic.loadGroupsWithItems()) {
            if (emojiGroup instanceof GifEmojiGroup && emojiGroup.groupId == cover.getGifId()) {
                for (GifItemInfo item : ((GifEmojiGroup) emojiGroup).items) {
                    // The OR keeps a match once found, so later items cannot clear it.
                    inPanel |= item.getItemId().intValue() == cover.getGifItemId().intValue();
                }
            }
        }
        assertTrue(inPanel);
    }

    @Test
    public void aGroupChatOpensTheDuePuzzleByItselfOncePerDay() throws Exception {
        Account me = member();
        long group = group(me);
        // The first chat with this group has no cover history, so it only fetches the puzzles and
        // starts no activity.
        Activity first = chat(group); // a group not seen before: its puzzles are only fetched
        waitFor(() -> AppFacade.getInstance().getCoverHistoryStore().get(group) != null);
        assertNull(shadowOf(first).getNextStartedActivityForResult());
        // The chat is closed so the next one is a fresh start that runs the check again.
        screens.closeNow();

        // Now that the cover is known and has no check time, the chat opens the puzzle by itself
        // for a result.
        Activity second = chat(group);
        IntentForResult auto = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(PuzzleActivity.class.getName(), auto.intent.getComponent().getClassName());
        assertEquals(6, auto.requestCode);
        assertEquals(group, auto.intent.getLongExtra("puzzle_intent_group_id", -1));
        // After the puzzle has been opened from that intent, a third chat the same day starts
        // nothing.
        open(auto.intent);
        screens.closeNow();

        assertNull(shadowOf(chat(group)).getNextStartedActivityForResult());
    }

    @Test
    public void thePuzzleTipShowsInTheNextChatOnceAndATapHidesIt() throws Exception {
        Account me = member();
        long group = group(me);
        open(group);
        screens.closeNow();
        // Opening the puzzle once sets TEACH_PUZZLE to "need", which is what makes the next chat
        // show the tip.
        assertEquals("need", AppFacade.getInstance().getPushConfig().getString(ConfigKey.TEACH_PUZZLE, null));

        Activity chat = chat(group);
        View tip = chat.findViewById(R.id.chat_tips_puzzle);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(chat.getString(R.string.puzzle_game_teach_tips), ((TextView) tip).getText().toString());
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        screens.closeNow();

        // After the tap, the following chat no longer has the tip view at all.
        assertNull(chat(group).findViewById(R.id.chat_tips_puzzle));
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void aStartOrAPickTheServerRefusesShowsItsFailureAndNoResult() throws Exception {
        Account owner = member();
        Account me = member();
        long group = group(owner, me);
        Activity puzzle = open(group);
        View start = puzzle.findViewById(R.id.start_btn);
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        // The owner removes this user between load and tap, so the start request fails and the
        // screen keeps the start button.
        post(owner, "/Group/DeleteMember/", "\"group_id\":" + group + ",\"user_id\":" + me.id);
        start.performClick();
        waitForToast(puzzle.getString(R.string.puzzle_web_failure), CLOCK_STEP_MILLIS);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertFalse(puzzle.findViewById(R.id.card_left_iv).hasOnClickListeners());

        // The user rejoins, the owner starts the game, and the user is removed again between load
        // and pick to make the pick fail.
        assertEquals(0, TestBackend.run(new ApiJoinGroup(group))[1]);
        startGame(owner, group);
        Activity again = open(group);
        View left = again.findViewById(R.id.card_left_iv);
        waitFor(() -> left.hasOnClickListeners());
        post(owner, "/Group/DeleteMember/", "\"group_id\":" + group + ",\"user_id\":" + me.id);
        left.performClick();
        waitForToast(again.getString(R.string.puzzle_pick_failure), CLOCK_STEP_MILLIS);
        // Two seconds of looper time give a result view enough time to appear, so its absence is
        // meaningful.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, again.findViewById(R.id.card_result_iv).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.result_mask).getVisibility());
    }

    @Test
    public void theAutoGameIsDueOncePerCalendarDayUnlessACoverChangeForcesIt() throws Exception {
        loginAs(member());
        long now = System.currentTimeMillis();
        // Force is cleared first so only the stored time decides the first three checks.
        AppFacade.getInstance().getPushConfig().set(ConfigKey.AUTO_PUZZLE_GAME_FORCE, false);
        AppFacade.getInstance().getPushConfig().set(ConfigKey.AUTO_PUZZLE_GAME_TIME, 0L);
        assertTrue(PuzzleLogic.needsAutoPuzzleGame());
        AppFacade.getInstance().getPushConfig().set(ConfigKey.AUTO_PUZZLE_GAME_TIME, now);
        assertFalse(PuzzleLogic.needsAutoPuzzleGame());
        // One millisecond before local midnight is yesterday's last moment, which makes the game
        // due again.
        AppFacade.getInstance().getPushConfig().set(ConfigKey.AUTO_PUZZLE_GAME_TIME, startOfToday() - 1);
        assertTrue(PuzzleLogic.needsAutoPuzzleGame());
        AppFacade.getInstance().getPushConfig().set(ConfigKey.AUTO_PUZZLE_GAME_TIME, now);
        // With force set, the game is due even though the stored time is today.
        AppFacade.getInstance().getPushConfig().set(ConfigKey.AUTO_PUZZLE_GAME_FORCE, true);
        assertTrue(PuzzleLogic.needsAutoPuzzleGame());
    }

    @Test
    public void checkPuzzlesWantsAGameOnlyForAnUnfinishedCoverNotCheckedToday() throws Exception {
        Account me = member();
        long group = group(me);
        watchApis(29);
        // The first call has no history to judge, so it starts the fetch and answers false; the
        // fetch then saves the history and marks the puzzle red point.
        assertFalse(PuzzleLogic.checkPuzzles(group)); // nothing known yet: fetched, no game
        waitFor(() -> AppFacade.getInstance().getCoverHistoryStore().get(group) != null);
        assertTrue(AppFacade.getInstance().getAppConfig().hasRedPoint(
                RedPointStore.RedPointBusiness.RP_Business_Puzzle,
                RedPointStore.RedPointLocation.RP_Location_Puzzle));
        // The new history has no last check time, which counts as not checked today.
        assertTrue(PuzzleLogic.checkPuzzles(group)); // first sighting has no check time

        CoverHistory history = AppFacade.getInstance().getCoverHistoryStore().get(group);
        history.setLastCheckTime(System.currentTimeMillis());
        AppFacade.getInstance().getCoverHistoryStore().save(history);
        assertFalse(PuzzleLogic.checkPuzzles(group));

        // Moving the check time to yesterday would make the game due, so assigning all four pieces
        // shows that a finished cover alone answers false.
        history.setLastCheckTime(startOfToday() - 1);
        AppFacade.getInstance().getCoverHistoryStore().save(history);
        for (Puzzle puzzle : AppFacade.getInstance().getPuzzleStore().getPuzzles(group, history.getCoverId())) {
            puzzle.setSelectUserId(me.id);
            AppFacade.getInstance().getPuzzleStore().save(puzzle);
        }
        assertFalse(PuzzleLogic.checkPuzzles(group)); // finished: only recorded
        // Even the false answer for a finished cover records today as its check time.
        assertTrue(AppFacade.getInstance().getCoverHistoryStore().get(group).getLastCheckTime() >= startOfToday());
    }

    @Test
    public void aCoverOtherThanTheRecordedOneForcesTheAutoGame() throws Exception {
        Account me = member();
        long group = group(me);
        // The first fetch records the server's cover and leaves force off because there was
        // nothing to compare with.
        assertEquals(0, TestBackend.run(new ApiGetGroupPuzzles(group, false))[1]);
        assertFalse(AppFacade.getInstance().getPushConfig().getBoolean(ConfigKey.AUTO_PUZZLE_GAME_FORCE, false));

        CoverHistory history = AppFacade.getInstance().getCoverHistoryStore().get(group);
        long coverId = history.getCoverId();
        // Storing a cover id 1000 higher makes the recorded cover differ from the one the server
        // sends.
        history.setCoverId(coverId + 1000);
        AppFacade.getInstance().getCoverHistoryStore().save(history);
        assertEquals(0, TestBackend.run(new ApiGetGroupPuzzles(group, false))[1]);
        assertTrue(AppFacade.getInstance().getPushConfig().getBoolean(ConfigKey.AUTO_PUZZLE_GAME_FORCE, false));
        // The fetch sets force and puts the server's cover id back into the history.
        assertEquals(coverId, (long) AppFacade.getInstance().getCoverHistoryStore().get(group).getCoverId());
    }

    // ---------------------------------------------------------------- driving the screen

    /** The puzzle as the chat's bubble button and puzzle messages open it. */
    private Activity open(long groupId) {
        // The intent names PuzzleActivity with the application context and carries the group id in
        // the extra the screen reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        intent.putExtra("puzzle_intent_group_id", groupId);
        return open(intent);
    }

    private Activity open(Intent intent) {
        return screens.start(PuzzleActivity.class, intent);
    }

    /** A group chat as the conversation list and the group screens open it. */
    private Activity chat(long groupId) {
        // The extras name the group as talker, with talker type 1.
        Intent intent = new Intent().putExtra("chat_talker", groupId).putExtra("chat_talkertype", 1);
        return screens.start(ChatActivity.class, intent);
    }

    /** The newest message row of the chat, once the chat has fetched it. */
    private static View lastRow(Activity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatlist_recyclerview);
        // Checking the queue as well makes sure the list holds the latest message and not an
        // earlier fetch.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
        // The list is laid out at 480 by 4000 pixels so the newest row gets a bound view holder.
        // Without a layout, findViewHolderForAdapterPosition finds nothing.
        layout(list, 480, 4000);
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
    }

    /** Notes each of these APIs that succeeds, in order, until the test ends. */
    private void watchApis(int... ids) {
        // Each id gets its own listener that captures that id, so results are filed under the id
        // they were registered for.
        for (final int id : ids) {
            ApiListener listener = new ApiListener() {
                @Override
                public void onApiResult(ApiBase api, int errorType, int errorCode) {
                    // Both error values must be zero; failed results are not recorded.
                    if (errorType == 0 && errorCode == 0) {
                        apisSeen.add(id);
                    }
                }
            };
            AppFacade.getInstance().getApiQueue().addListener(id, listener);
            // The unregister action keeps the same listener instance so removeListener can find
            // it.
            watchers.add(() -> AppFacade.getInstance().getApiQueue().removeListener(id, listener));
        }
    }

    /** Lets the network answer and the animations run on the main looper's clock. */
    private static void waitFor(Callable<Boolean> done) {
        // Every wait in this class moves the looper clock by CLOCK_STEP_MILLIS between checks.
        Screens.waitFor(done, CLOCK_STEP_MILLIS);
    }

    private static long startOfToday() {
        // Uses the default time zone, so it is local midnight; for example, one millisecond before
        // it is 23:59:59.999 of the day before.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    // ---------------------------------------------------------------- arranging the backend

    /** A new user, signed in; the last one made stays signed in. */
    private static Account member() throws Exception {
        // Registration signs the new account in, so whoever is made last is the current user.
        return Screens.register(1);
    }

    /** A group the owner makes through the app and the others join; the last member stays signed in. */
    private static long group(Account owner, Account... others) throws Exception {
        // The owner must be signed in because ApiSetGroup creates the group as the current user.
        loginAs(owner);
        ApiSetGroup create = new ApiSetGroup(ApiSetGroup.ACTION_ADD, "拼图群", "一起拼图", Collections.<Long>emptyList(),
                File.createTempFile("avatar", ".jpg").getPath(), null, null, 0);
        assertEquals(0, TestBackend.run(create)[1]);
        for (Account other : others) {
            loginAs(other);
            // Each other member signs in and joins in turn, so the last one listed ends up signed
            // in.
            assertEquals(0, TestBackend.run(new ApiJoinGroup(create.getGroupId()))[1]);
        }
        return create.getGroupId();
    }

    /** Today's game of the group, started at the stand-in; returns its cover id. */
    private static long startGame(Account member, long group) throws Exception {
        // Fetching first gives the cover id that the start request needs.
        long coverId = post(member, "/Group/GetPuzzles/", "\"group_id\":" + group).path("cover_id").asLong();
        post(member, "/Group/StartPuzzle/", "\"group_id\":" + group + ",\"cover_id\":" + coverId);
        return coverId;
    }

    /** A request straight to the stand-in as the member; returns the reply's data. */
    private static JsonNode post(Account member, String path, String fields) throws Exception {
        // The fields are wrapped in braces to form the JSON body. A non-zero code fails with the
        // whole reply as its message, and only the data part is returned.
        JsonNode reply = new ObjectMapper().readTree(Screens.call(member, path, "{" + fields + "}"));
        assertEquals(reply.toString(), 0, reply.path("code").asInt());
        return reply.path("data");
    }
}
