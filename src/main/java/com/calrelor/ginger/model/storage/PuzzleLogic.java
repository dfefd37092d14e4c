/*
 * Decides whether the daily puzzle game should appear. Both checks compare a stored timestamp with
 * today's midnight, and a timestamp from midnight up to 24 hours later counts as done today.
 * checkPuzzles reads the group's cover history and that cover's puzzles from storage. markChecked
 * queues a puzzle refresh and stamps the check time.
 */
package com.calrelor.ginger.model.storage;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.dao.CoverHistory;
import com.calrelor.ginger.model.dao.Puzzle;
import com.calrelor.ginger.model.group.ApiGetGroupPuzzles;
import com.calrelor.ginger.util.LogUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * business logic for the daily puzzle games
 */
public class PuzzleLogic {
    private static final String TAG = "Ginger.PuzzleLogic";

    public static boolean needsAutoPuzzleGame() {
        // The force flag bypasses the date check completely.
        boolean boForce = AppFacade.getInstance().getPushConfig().getBoolean(ConfigStore.ConfigKey.AUTO_PUZZLE_GAME_FORCE, false);
        if(boForce) {
            LogUtils.debug(TAG, "FORCE auto puzzle game!");
            return true;
        }


        long lastGameTime = AppFacade.getInstance().getPushConfig().getLong(ConfigStore.ConfigKey.AUTO_PUZZLE_GAME_TIME,0L);

        GregorianCalendar curTime = new GregorianCalendar();
        curTime.setTimeInMillis(System.currentTimeMillis());
        GregorianCalendar todayTime = new GregorianCalendar();

        todayTime.set(curTime.get(Calendar.YEAR),curTime.get(Calendar.MONTH), curTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long dt = lastGameTime - todayTime.getTimeInMillis();
        // For example, a game at midnight plus 3 hours gives dt = 10,800,000 ms, inside 0 to
        // 86,400,000, so the method returns false. A stored 0 or a game from yesterday gives a
        // negative dt and returns true.
        if(dt>=0 && dt<=24*3600*1000) {
            LogUtils.debug(TAG, "has auto puzzle game, today!");
            return false;
        }

        return true;
    }

    public static boolean checkPuzzles(long lGroupId) {
        CoverHistory coverHistory = AppFacade.getInstance().getCoverHistoryStore().get(lGroupId);
        // With no history row, a refresh is still queued, but nothing is stamped, so the next call
        // checks again.
        if(coverHistory==null) {
            markChecked(lGroupId, null);
            return false;
        }

        long lLastCheckTime = coverHistory.getLastCheckTime()==null?0:coverHistory.getLastCheckTime();
        GregorianCalendar curTime = new GregorianCalendar();
        curTime.setTimeInMillis(System.currentTimeMillis());
        GregorianCalendar todayTime = new GregorianCalendar();
        todayTime.set(curTime.get(Calendar.YEAR),curTime.get(Calendar.MONTH), curTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long dt = lLastCheckTime - todayTime.getTimeInMillis();
        if(dt>=0 && dt<=24*3600*1000) {
            LogUtils.debug(TAG, "has checked puzzle game, today!");
            return false;
        }

        List<Puzzle> puzzles = AppFacade.getInstance().getPuzzleStore().getPuzzles(lGroupId, coverHistory.getCoverId());
        // With no stored puzzles for the current cover, the method stamps the check and returns
        // true.
        if(puzzles==null || puzzles.isEmpty()) {
            markChecked(lGroupId, coverHistory);
            return true;
        }

        boolean boIsDone = true;
        for(Puzzle puzzle: puzzles) {
            // A negative select user id marks a puzzle as not yet chosen, and one such puzzle is
            // enough to make the cover unfinished.
            if(puzzle.getSelectUserId()<0) {
                boIsDone = false;
                break;
            }
        }

        if(boIsDone) { //this cover is done, just record
            markChecked(lGroupId, coverHistory);
        }

        // An unfinished cover is not stamped, so it is reported again on later calls the same day.
        return !boIsDone;
    }

    private static void markChecked(long lGroupId,CoverHistory coverHistory) {
        // The request is queued on every call. Only an existing row gets lastCheckTime, which is
        // the value the same-day check in checkPuzzles reads.
        AppFacade.getInstance().getApiQueue().enqueue(new ApiGetGroupPuzzles(lGroupId, true));


        if(coverHistory!=null) {
            coverHistory.setLastCheckTime(System.currentTimeMillis());
            AppFacade.getInstance().getCoverHistoryStore().save(coverHistory);
        }
    }
}
