/*
 * Stores puzzles keyed by group, cover and puzzle id rather than by row id. Both save paths look
 * up the existing row by that triple, copy its row id onto the incoming object and update it, or
 * insert it when no row exists. Listeners receive PuzzleEvent objects, whose key combines the
 * cover id and the puzzle id.
 */
package com.calrelor.ginger.model.storage;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.Puzzle;
import com.calrelor.ginger.model.dao.PuzzleDao;

import java.util.LinkedList;
import java.util.List;

/**
 * database for puzzles
 */
public class PuzzleStorage extends BaseStorage<Puzzle,Long> {

    private static final String TAG = "Ginger.PuzzleStorage";

    @Override
    protected void createTable(SQLiteDatabase db) {
        PuzzleDao.createTable(db, true);
    }

    /**
     * Assigned after super(dao), so createTable must not use it.
     */
    private PuzzleDao dao;

    public PuzzleStorage(PuzzleDao dao) {
        super(dao);
        this.dao = dao;
    }

    /**
     * Never returns null, because a null query result becomes an empty list.
     */
    public List<Puzzle> getPuzzles(long groupId,long coverId) {
        List<Puzzle> list = dao.queryBuilder().where(PuzzleDao.Properties.GroupId.eq(groupId), PuzzleDao.Properties.CoverId.eq(coverId)).list();
        if(list==null) {
            return new LinkedList<>();
        }

        return list;
    }


    public void savePuzzles(List<Puzzle> toSaveList) {
        if(toSaveList==null || toSaveList.isEmpty()) {
            return;
        }

        List<Puzzle> toAdd = new LinkedList<>();
        List<Puzzle> toUpdate = new LinkedList<>();
        for(Puzzle toSave :toSaveList) {
            // Runs one query per incoming puzzle to decide between insert and update.
            Puzzle existingPuzzle = getPuzzle(toSave.getGroupId(), toSave.getCoverId(), toSave.getPuzzleId());

            if(existingPuzzle==null) {
                toAdd.add(toSave);
            } else {
                // Copying the stored row id makes the update replace that row instead of adding a
                // duplicate.
                toSave.setId(existingPuzzle.getId());
                toUpdate.add(toSave);
            }
        }

        // Inserts and updates run as two separate transactions.
        dao.insertInTx(toAdd);
        dao.updateInTx(toUpdate);

        // One bulk event with key "-1_-1" is sent for the whole batch, after both writes.
        notifyListeners(new PuzzleEvent(ChangeType2.ALL, -1,-1));
    }
    public void save(Puzzle toSave) {
        if(toSave==null) {
            return;
        }

        Puzzle existingPuzzle = getPuzzle(toSave.getGroupId(), toSave.getCoverId(), toSave.getPuzzleId());

        if(existingPuzzle==null) {
            dao.insert(toSave);
        } else {
            toSave.setId(existingPuzzle.getId());
            dao.update(toSave);
        }

        notifyListeners(new PuzzleEvent(ChangeType2.INSERTORREPLACE,toSave.getCoverId(),toSave.getPuzzleId()));
    }

    public Puzzle getPuzzle(long groupId, long coverId, int puzzleId) {
        List<Puzzle> list = dao.queryBuilder().where(PuzzleDao.Properties.GroupId.eq(groupId), PuzzleDao.Properties.CoverId.eq(coverId),
                PuzzleDao.Properties.PuzzleId.eq(puzzleId)).list();

        if(list==null||list.isEmpty()) {
            return null;
        }

        return list.get(0);
    }

    public static final class PuzzleEvent extends ChangeEvent2 {
        long coverId;
        int puzzleId;

        public PuzzleEvent(ChangeType2 type, long _coverId, int _puzzleId) {
            // For example, cover 12 and puzzle 3 give key "12_3", which only matchesKey can
            // compare.
            super(type, String.format("%d_%d", _coverId,_puzzleId));
            this.coverId = _coverId;
            this.puzzleId = _puzzleId;
        }

        /**
         * Always false, because the combined key is not a single id, so listeners should use
         * getCoverId and getPuzzleId.
         */
        @Deprecated
        @Override
        public boolean matchesId(long id) {
            return false;
        }

        @Deprecated
        @Override
        public long getId() {
            return -1;
        }

        public long getCoverId() {
            return coverId;
        }

        public int getPuzzleId() {
            return puzzleId;
        }
    }
}
