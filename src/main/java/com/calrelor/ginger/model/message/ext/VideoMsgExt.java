/*
 * Turns each received video message into a stored VideoInfo record keyed by the server's video id.
 * onGetMessage parses the message's JSON data and looks up an existing record with that server id.
 * If one exists it is overwritten in place, so its local row is kept; otherwise a new record is
 * made. The batch hooks do nothing.
 */
package com.calrelor.ginger.model.message.ext;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.VideoInfo;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.util.LogUtils;

public class VideoMsgExt implements MessageExt{
    private static final String LOG_TAG = "Ginger.VideoMsgExt";

    @Override
    public void preHandleMessages() {
    }

    @Override
    public void postHandleMessages() {

    }

    @Override
    public void onGetMessage(Message message) {
        if (message != null) {
            MessageData msgData = MessageData.fromJson(AppFacade.getInstance().getObjectMapper(), message.getData());
            // The server video id is the lookup key, so receiving the same video twice updates one
            // record instead of adding another.
            VideoInfo videoInfo = AppFacade.getInstance().getVideoInfoStore().getBySvrId(msgData.videoId);
            if (videoInfo == null) {
                videoInfo = new VideoInfo();
            } else {
                // The old values are logged before they are replaced.
                LogUtils.info(LOG_TAG, "replace video info, old value, video %d*%d %s, thumb %d*%d %s, size %s, length %s",
                        videoInfo.getVideoWidth(), videoInfo.getVideoHeight(), videoInfo.getVideoUrl(),
                        videoInfo.getThumbWidth(), videoInfo.getThumbHeight(), videoInfo.getThumbUrl(),
                        videoInfo.getVideoFileSize(), videoInfo.getVideoLength());
            }

            // Every field is taken from the message, including the video length, which the send
            // path in ApiSendVideoMessage does not set.
            videoInfo.setVideoSvrId(msgData.videoId);
            videoInfo.setVideoWidth(msgData.videoWidth);
            videoInfo.setVideoHeight(msgData.videoHeight);
            videoInfo.setVideoUrl(msgData.videoUrl);
            videoInfo.setVideoFileSize(msgData.videoFileSize);
            videoInfo.setVideoLength(msgData.videoLength);
            videoInfo.setThumbUrl(msgData.thumbUrl);
            videoInfo.setThumbWidth(msgData.thumbWidth);
            videoInfo.setThumbHeight(msgData.thumbHeight);

            // rowId is the local id returned by the store and is used here only for logging.
            long rowId = AppFacade.getInstance().getVideoInfoStore().insertOrUpdate(videoInfo);
            LogUtils.info(LOG_TAG, "insert video info, localId %d, svrId %d", rowId, msgData.videoId);
        }
    }
}
