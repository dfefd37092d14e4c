/*
 * Stores covers by cover id through insert-or-replace, and after each save notifies listeners with
 * the cover id as the event key. get returns the first row matching the id, or null.
 */
package com.calrelor.ginger.model.storage;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.Cover;
import com.calrelor.ginger.model.dao.CoverDao;

import java.util.List;

/**
 * database for cover, persist to sql
 */
public class CoverStorage extends BaseStorage<Cover,Long> {
    private static final String TAG = "Ginger.CoverStorage";
    private CoverDao dao;

    public CoverStorage(CoverDao dao) {
        super(dao);
        this.dao = dao;
    }

    public void saveCover(Cover cover) {
        if(cover!=null) {
            dao.insertOrReplace(cover);
            // The key is the cover id as text, so listeners can match it with matchesId.
            notifyListeners(new BaseStorage.ChangeEvent2(BaseStorage.ChangeType2.INSERTORREPLACE, cover.getCoverId()+""));
        }
    }

    public Cover get(long lCoverId) {
        List<Cover> list = dao.queryBuilder().where(CoverDao.Properties.CoverId.eq(lCoverId)).list();
        if(list!=null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // With true, an existing table is kept, which lets this run safely from the base
        // constructor.
        CoverDao.createTable(db, true);
    }
}
