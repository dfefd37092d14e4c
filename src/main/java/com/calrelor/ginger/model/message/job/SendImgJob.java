/*
 * Prepares a picture for sending on a worker thread, then queues the send. start calls onStart and
 * checks that the source file exists. If it is missing, onFinish(false) is called and the task
 * never runs. Otherwise doInBackground copies the image into a temp JPEG through compressImage.
 * onPostExecute then runs notifyResult on the main thread, which enqueues ApiSendImgMessage with
 * the temp path on success and reports the result to the listener.
 */
package com.calrelor.ginger.model.message.job;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.StoragePaths;
import com.calrelor.ginger.model.api.ApiSendImgMessage;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.ImageUtils;
import com.calrelor.ginger.util.LogUtils;

import java.io.File;

public class SendImgJob extends AsyncTask {

    private static final String LOG_TAG = "Mi.SendImgJob";

    private String sourcePath;
    private String tempPath;
    private long localId;
    private int talkerType;
    private long talker;
    private boolean deleteSource;
    private SendJobListener listener;

    public SendImgJob(int localId, long talker, int talkerType,
                                String sourcePath, boolean deleteSource, SendJobListener listener) {
        this.localId = localId;
        this.talker = talker;
        this.talkerType = talkerType;
        this.listener = listener;
        this.sourcePath = sourcePath;
        // The temp name adds wall-clock time to time since boot, so 1000 plus 50 gives imageDir +
        // "1050_tmp.jpg".
        final long now = System.currentTimeMillis() + SystemClock.elapsedRealtime();
        this.tempPath = StoragePaths.imageDir + now + "_tmp.jpg";
        this.deleteSource = deleteSource;
    }

    public void start() {
        if (null != listener) {
            listener.onStart();
        }
        if (!FileUtils.fileExists(sourcePath)) {
            LogUtils.warn(LOG_TAG, "SendImg FAIL, %s not exist", sourcePath);
            if (null != listener) {
                listener.onFinish(false);
            }
        } else {
            // An AsyncTask can run only once, so each job instance supports a single start.
            execute();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return compressImage(objects);
    }

    @Override
    protected void onPostExecute(Object res) {
        notifyResult((Boolean)res);
    }

    protected Boolean compressImage(Object[] objects) {
        LogUtils.debug(LOG_TAG, "do in background");
        // The copy goes to tempPath, and that copy is what gets sent, not the original file.
        boolean res = ImageUtils.copyImage(sourcePath, tempPath, 1024, 1024);
        // The source is deleted only after a successful copy, so a failed copy leaves the original
        // in place.
        if (res && deleteSource) {
            final File f = new File(sourcePath);
            f.delete();
        }
        return res;
    }

    protected void notifyResult(Boolean res) {
        super.onPostExecute(res);
        LogUtils.debug(LOG_TAG, "onPostExecute, res %s", res);
        // res is unboxed here, and the message is queued only when the copy succeeded; the
        // listener hears the result in both cases.
        if (res) {
            ApiSendImgMessage apiMessage = new ApiSendImgMessage(talker, talkerType, tempPath);
            AppFacade.getInstance().getApiQueue().enqueue(apiMessage);
        }
        if (null != listener) {
            listener.onFinish(res);
        }
    }
}
