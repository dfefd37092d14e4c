/*
 * Stores video records, looked up by local primary key or by server id. insertOrUpdate notifies
 * listeners with the local id, while delete removes the row without notifying anyone.
 */
package com.calrelor.ginger.model.task;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.query.WhereCondition;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.VideoInfo;
import com.calrelor.ginger.model.dao.VideoInfoDao;
import com.calrelor.ginger.util.LogUtils;

import java.util.List;

public class VideoInfoStorage extends BaseStorage {
    private static final String TAG = "Mi.VideoInfoStorage";

    private VideoInfoDao dao;

    public VideoInfoStorage(VideoInfoDao dao) {
        super(dao);
        this.dao = dao;
    }

    public VideoInfo getByLocalId(long id){
        return dao.load(id);
    }

    /**
     * Negative ids are logged and yield null; zero is still queried. When several rows share a
     * server id, the first one returned wins.
     */
    public VideoInfo getBySvrId(long videoSvrId){
        if(videoSvrId < 0){
            LogUtils.warn(TAG, "getBySvrId fail, videoSvrId %d", videoSvrId);
        } else {
            List<VideoInfo> videos = dao.queryBuilder()
                    .where(VideoInfoDao.Properties.VideoSvrId.eq(videoSvrId), new WhereCondition[0]).list();
            if (videos != null && !videos.isEmpty()) {
                return videos.get(0);
            }
        }
        return null;
    }

    public long insertOrUpdate(VideoInfo videoInfo){
        if(videoInfo == null){
            return -1;
        }
        long id = dao.insertOrReplace(videoInfo);
        // The key is the local id read after the insert, unlike the comment stores, which key
        // events by the video server id.
        notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE, videoInfo.getId()+""));
        return id;
    }

    /**
     * Loads by local id first, so a missing row is a silent no-op.
     */
    public void delete(long localVideoId){
        VideoInfo videoInfo = getByLocalId(localVideoId);
        if(videoInfo != null){
            dao.delete(videoInfo);
        }
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        VideoInfoDao.createTable(db, true);
    }
}
