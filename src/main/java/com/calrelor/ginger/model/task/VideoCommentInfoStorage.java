/*
 * Reads and writes cached video comments in a greenDAO table keyed by video server id and comment
 * id. GetVideoCommentsApi uses getByVideoAndCommentId to find an existing row, then saveAll to
 * write a batch. Writes and deletes send a change event to listeners, so observers can refresh
 * after a batch lands.
 */
package com.calrelor.ginger.model.task;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.dao.Property;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.VideoCommentInfo;
import com.calrelor.ginger.model.dao.VideoCommentInfoDao;

import java.util.List;

public class VideoCommentInfoStorage extends BaseStorage {
    private static final String TAG = "Mi.VideoCommentInfoStorage";

    private VideoCommentInfoDao dao;
    public VideoCommentInfoStorage(VideoCommentInfoDao dao) {
        super(dao);
        this.dao = dao;
    }

    public List<VideoCommentInfo> getCommentsByVideoId(long videoId){
        // Sorted by show time, with create time breaking ties, both ascending.
        return dao.queryBuilder().where(VideoCommentInfoDao.Properties.VideoSvrId.eq(videoId), new WhereCondition[0])
                .orderAsc(VideoCommentInfoDao.Properties.ShowTime,
                        VideoCommentInfoDao.Properties.CreateTime).list();
    }

    /**
     * Returns the first match or null when none exists; the limit of 1 keeps duplicates from
     * mattering.
     */
    public VideoCommentInfo getByVideoAndCommentId(long videoId, long commentId){
        List<VideoCommentInfo> infos = dao.queryBuilder().where(VideoCommentInfoDao.Properties.VideoSvrId.eq(videoId),
                new WhereCondition[]{VideoCommentInfoDao.Properties.CommentId.eq(commentId)})
                .limit(1).list();
        if(infos != null && !infos.isEmpty()){
            return infos.get(0);
        } else {
            return null;
        }
    }

    public void saveComment(VideoCommentInfo videoCommentInfo){
        if(videoCommentInfo != null){
            dao.insertOrReplace(videoCommentInfo);
            // The event carries the video server id as text, so listeners can tell which video
            // changed.
            notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE,
                    videoCommentInfo.getVideoSvrId() + ""));
        }
    }
    public void saveAll(List<VideoCommentInfo> videoCommentInfos){
        // A null or empty list writes nothing and sends no event.
        if(videoCommentInfos != null && !videoCommentInfos.isEmpty()) {
            // Runs in one transaction; the ALL event with an empty key means listeners can't tell
            // which videos were touched.
            dao.insertOrReplaceInTx(videoCommentInfos);
            notifyListeners(new ChangeEvent2(ChangeType2.ALL, ""));
        }
    }

    public void deleteByVideoId(long videoId){
        // Bulk SQL delete; entities already loaded stay in the DAO's cache. The DELETE event is
        // sent even when no row matched.
        dao.queryBuilder().where(VideoCommentInfoDao.Properties.VideoSvrId.eq(videoId), new WhereCondition[0]).buildDelete().executeDeleteWithoutDetachingEntities();
        notifyListeners(new ChangeEvent2(ChangeType2.DELETE, videoId + ""));
    }

    /**
     * Returns the newest create time among comments with a positive comment id, in milliseconds as
     * GetVideoCommentsApi stores it, or 0 when the video has none.
     */
    public long getLatestCreateTime(long videoId){
        List<VideoCommentInfo> infos = dao.queryBuilder().where(VideoCommentInfoDao.Properties.VideoSvrId.eq(videoId),
                new WhereCondition[]{VideoCommentInfoDao.Properties.CommentId.gt(0)})
                .orderDesc(new Property[]{VideoCommentInfoDao.Properties.CreateTime})
                .limit(1).list();
        if(infos != null && !infos.isEmpty()){
            return infos.get(0).getCreateTime();
        } else {
            return 0;
        }
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // Passing true makes greenDAO create the table only if it does not already exist.
        VideoCommentInfoDao.createTable(db, true);
    }
}
