/*
 * Prepares a local video for sending by saving a thumbnail next to it, then queues
 * ApiSendVideoMessage. start calls onStart and checks that the video file exists. If it is
 * missing, onFinish(false) is called and the task never runs. Otherwise the worker thread writes
 * the cover image, and notifyResult on the main thread either saves the thumbnail size and
 * enqueues the API call, or deletes the VideoInfo record. The API later finds the same video and
 * cover files through VideoLogic.
 */
package com.calrelor.ginger.model.message.job;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.VideoInfo;
import com.calrelor.ginger.model.api.ApiSendVideoMessage;
import com.calrelor.ginger.model.task.VideoLogic;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.util.VideoThumbUtils;

public class SendVideoJob extends AsyncTask {

    private static final String LOG_TAG = "Mi.SendVideoJob";

    private VideoInfo videoInfo;

    private SendJobListener listener;

    /**
     * This is set on the worker thread in extractThumb and read in notifyResult; AsyncTask runs
     * onPostExecute only after doInBackground returns.
     */
    private BitmapFactory.Options thumbOptions;

    private long talker;
    private int talkerType;

    public SendVideoJob(long talker, int talkerType, VideoInfo videoInfo, SendJobListener listener) {
        this.talker = talker;
        this.talkerType = talkerType;
        this.listener = listener;
        this.videoInfo = videoInfo;
        this.listener = listener;
    }

    public void start() {
        if (null != listener) {
            listener.onStart();
        }

        final String videoPath = VideoLogic.getVideoPath(videoInfo);
        if (!FileUtils.fileExists(videoPath)) {
            LogUtils.warn(LOG_TAG, "SendVideo FAIL, %s not exist", videoPath);
            if (null != listener) {
                listener.onFinish(false);
            }
        } else {
            execute();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return extractThumb(objects);
    }

    @Override
    protected void onPostExecute(Object res) {
        notifyResult((Boolean)res);
    }

    protected Boolean extractThumb(Object[] objects) {
        LogUtils.debug(LOG_TAG, "do in background");
        final String videoPath = VideoLogic.getVideoPath(videoInfo);
        final String coverPath = VideoLogic.getCoverPath(videoPath);
        // A null result means no thumbnail was saved, and the job then counts as failed.
        thumbOptions = VideoThumbUtils.saveVideoThumb(videoPath, coverPath);
        return null != thumbOptions;
    }

    protected void notifyResult(Boolean res) {
        super.onPostExecute(res);
        LogUtils.debug(LOG_TAG, "onPostExecute, res %s", res);
        if (res) {
            // The thumbnail's decoded size is stored so that ApiSendVideoMessage can copy it into
            // its request.
            videoInfo.setThumbWidth(thumbOptions.outWidth);
            videoInfo.setThumbHeight(thumbOptions.outHeight);
            // The record is saved before the API object is built, because its constructor reads
            // the video's id and sizes from this object.
            AppFacade.getInstance().getVideoInfoStore().insertOrUpdate(videoInfo);
            ApiSendVideoMessage apiMessage = new ApiSendVideoMessage(talker, talkerType, videoInfo);
            AppFacade.getInstance().getApiQueue().enqueue(apiMessage);
        } else {
            //删除写入数据库的记录
            AppFacade.getInstance().getVideoInfoStore().delete(videoInfo.getId());
        }
        // The listener is told the outcome after either branch has updated the store.
        if (null != listener) {
            listener.onFinish(res);
        }
    }
}
