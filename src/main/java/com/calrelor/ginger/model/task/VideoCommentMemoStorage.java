/*
 * Keeps one memo row per video, used to decide which videos need a comment check.
 * listPendingChecks picks memos whose last check is older than two minutes, and markChecked stamps
 * the current time so the same memo is skipped until the window passes again. Inserts and batch
 * saves notify listeners; updates and deletes do not.
 */
package com.calrelor.ginger.model.task;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.dao.Property;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.VideoCommentMemo;
import com.calrelor.ginger.model.dao.VideoCommentMemoDao;

import java.util.List;

public class VideoCommentMemoStorage extends BaseStorage {
    private static final String TAG = "Mi.VideoCommentMemoStorage";

    private VideoCommentMemoDao dao;

    /**
     * 2 * 60 * 1000 = 120000 ms, so a memo becomes due again two minutes after its last check.
     */
    private static final long CHECK_TIMEOUT_MS = 2 * 60 * 1000;
    /**
     * Caps how many memos one check round returns.
     */
    private static final int MAX_CHECK_BATCH = 3;

    public VideoCommentMemoStorage(VideoCommentMemoDao dao) {
        super(dao);
        this.dao = dao;
    }

    /**
     * Returns -1 for a null memo, otherwise the row id from insertOrReplace.
     */
    public long insertOrUpdate(VideoCommentMemo memo){
        if(memo == null){
            return -1;
        } else {
            long id = dao.insertOrReplace(memo);
            notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE, memo.getVideoSvrId()+""));
            return id;
        }
    }

    public void saveAll(List<VideoCommentMemo> memos){
        if(memos != null && !memos.isEmpty()){
            dao.insertOrReplaceInTx(memos);
            notifyListeners(new ChangeEvent2(ChangeType2.ALL, ""));
        }
    }

    /**
     * Only the first matching row is returned; null when the video has no memo.
     */
    public VideoCommentMemo getByVideoId(long videoSvrId){
        List<VideoCommentMemo> memos = dao.queryBuilder().where(VideoCommentMemoDao.Properties.VideoSvrId.eq(videoSvrId), new WhereCondition[0])
        .limit(1).list();
        if(memos != null && !memos.isEmpty()){
           return memos.get(0);
        } else {
            return null;
        }
    }

    /**
     * Unlike insertOrUpdate and saveAll, the deletes here send no change event.
     */
    public void deleteByVideoId(long videoId){
        dao.queryBuilder().where(VideoCommentMemoDao.Properties.VideoSvrId.eq(videoId), new WhereCondition[0]).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Both talker id and talker type must match for a row to be deleted.
     */
    public void deleteByTalker(long talkerId, int talkerType){
        dao.queryBuilder().where(VideoCommentMemoDao.Properties.TalkerId.eq(talkerId),
                new WhereCondition[]{VideoCommentMemoDao.Properties.TalkerType.eq(talkerType)}).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * With now at 500000 ms the cutoff is 380000, so only memos checked at or before that qualify.
     * Newest due check times come first, and at most three memos are returned.
     */
    public List<VideoCommentMemo> listPendingChecks(){
        return dao.queryBuilder().where(VideoCommentMemoDao.Properties.CheckTime
                .le(System.currentTimeMillis() - CHECK_TIMEOUT_MS), new WhereCondition[0])
                .orderDesc(new Property[]{VideoCommentMemoDao.Properties.CheckTime}).limit(MAX_CHECK_BATCH).list();
    }

    /**
     * Uses a plain update with no change event; a video without a memo is silently ignored.
     */
    public void markChecked(long videoId){
        VideoCommentMemo memo = getByVideoId(videoId);
        if(memo != null) {
            memo.setCheckTime(System.currentTimeMillis());
            dao.update(memo);
        }
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        VideoCommentMemoDao.createTable(db, true);
    }
}
