/*
 * Keeps cover history rows and looks them up by group id. Each save is an insert-or-replace
 * followed by a listener notification keyed by that group id.
 */
package com.calrelor.ginger.model.storage;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.CoverHistory;
import com.calrelor.ginger.model.dao.CoverHistoryDao;

import java.util.List;

/**
 * database for cover history
 */
public class CoverHistoryStorage extends BaseStorage<CoverHistory,Long> {

    private static final String TAG = "Ginger.CoverHistoryStorage";
    /**
     * Typed copy of the DAO for its query builder. It is assigned after super(dao) returns, so it
     * is still null while createTable runs.
     */
    private CoverHistoryDao dao;

    public CoverHistoryStorage(CoverHistoryDao dao) {
        super(dao);
        this.dao = dao;
    }

    public CoverHistory get(long lGroupId) {
        // When several rows share a group id, the first returned row is used.
        List<CoverHistory> list = dao.queryBuilder().where(CoverHistoryDao.Properties.GroupId.eq(lGroupId)).list();
        if(list!=null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public void save(CoverHistory coverHistory) {
        if(coverHistory!=null) {
            dao.insertOrReplace(coverHistory);
            // The key is the group id as text, for example "7", so matchesId(7) is true for
            // listeners.
            notifyListeners(new BaseStorage.ChangeEvent2(BaseStorage.ChangeType2.INSERTORREPLACE, coverHistory.getGroupId() + ""));
        }
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // Passing true asks the greenDAO method to skip creation when the table already exists.
        CoverHistoryDao.createTable(db, true);
    }
}
