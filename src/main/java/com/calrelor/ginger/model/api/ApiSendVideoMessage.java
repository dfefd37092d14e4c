/*
 * Sends a local video to the server as a queued API call and keeps the stored chat message in step
 * with the result. The constructor fills the protocol request from the target and the video's
 * sizes. It also saves a Message in the sending state whose JSON data carries the video's local
 * id. validate builds the network context and passes the video file path and its cover path in
 * sessionTag and requestTag. onResult marks that same Message failed on any error or malformed
 * response. On success it saves the server's id, data and attr, then copies the server's video
 * fields back into the VideoInfo record.
 */
package com.calrelor.ginger.model.api;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.VideoInfo;
import com.calrelor.ginger.model.message.Constants;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.model.task.VideoLogic;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.message.ProtocolMessage;
import com.calrelor.ginger.protocol.message.ProtocolSendVideoReq;
import com.calrelor.ginger.protocol.message.ProtocolSendVideoResp;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.LogUtils;

public class ApiSendVideoMessage extends ApiBase {

    private static final String LOG_TAG = "Ginger.ApiSendVideoMessage";

    private ProtocolSendVideoReq request = new ProtocolSendVideoReq();
    private Message message = new Message();
    private VideoInfo video;

    public ApiSendVideoMessage(long target, int talkerType, VideoInfo video) {
        request.target = target;
        // The int talker type is turned into the protocol's name form, while the Message below
        // keeps the int.
        request.targetType = ProtocolConstants.UserType.toName(talkerType);
        request.videoWidth = video.getVideoWidth();
        request.videoHeight = video.getVideoHeight();
        request.thumbWidth = video.getThumbWidth();
        request.thumbHeight = video.getThumbHeight();

        // Fake message data
        MessageData msgData = new MessageData();
        msgData.videoLocalId = video.getId();
        String jsonMessageData;
        try {
            // The data holds only the local video id, so the message can be linked to its
            // VideoInfo row before any server data exists.
            jsonMessageData = AppFacade.getInstance().getObjectMapper().writeValueAsString(msgData);
        } catch (Exception e) {
            LogUtils.warnWithThrowable(LOG_TAG, "write json fail, %s", e, e.getMessage());
            // Fake json data
            jsonMessageData = "{\"video_local_id\":\"" + video.getId() + "\"}";
        }

        message.setData(jsonMessageData);
        message.setSendType(0);
        message.setTalker(target);
        message.setTalkerType(talkerType);
        message.setType("video");
        message.setStatus(Constants.Codes.STATE_SENDING);
        message.setTime(System.currentTimeMillis());

        // The message is stored before any network call, so it already exists with the sending
        // status while the request is in flight.
        long msgId = AppFacade.getInstance().getMessageStore().insertOrUpdate(message);
        LogUtils.info(LOG_TAG, "insertOrUpdate video msg, rowid %s, msgKey %s", msgId, message.getId());

        // The video is kept for validate, which needs its file paths, and for onResult, which
        // writes server fields back into it.
        this.video = video;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_SEND_VIDEO_MESSAGE;
    }

    @Override
    protected boolean validate() {
        // A new context is built on every validate call, and validate always returns true.
        context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                request = ApiSendVideoMessage.this.request;
                return true;
            }

            @Override
            public Class<?> getRespClass() {
                return ProtocolSendVideoResp.class;
            }
        };
        context.path = "/Message/SendVideoMessage/";
        // The cover path is derived from the video path in the same way SendVideoJob does when it
        // writes the thumbnail.
        context.sessionTag = VideoLogic.getVideoPath(video);
        context.requestTag = VideoLogic.getCoverPath(context.sessionTag);
        LogUtils.info(LOG_TAG, "send video msg, file exist %B, thumb exist %B",
                FileUtils.fileExists(context.sessionTag), FileUtils.fileExists(context.requestTag));

        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.info(LOG_TAG, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b",
                errorType, errorCode, context.response == null);
        // A nonzero errorType or errorCode alone marks the message failed; the response is not
        // read.
        if (errorType != 0 || errorCode != 0) {
            AppFacade.getInstance().getMessageStore().markFailed(message);
            return;
        }

        if (context.response == null || context.response.dataNode == null) {
            AppFacade.getInstance().getMessageStore().markFailed(message);
            return;
        }

        // The cast relies on the context declaring ProtocolSendVideoResp as its response class.
        ProtocolSendVideoResp respData = (ProtocolSendVideoResp)context.response.respData;
        if (respData == null || respData.message == null) {
            LogUtils.warn(LOG_TAG, "message response content error!");
            AppFacade.getInstance().getMessageStore().markFailed(message);
            return;
        }
        ProtocolMessage resultMsg = respData.message;
        LogUtils.debug(LOG_TAG, "result: id %s", resultMsg.id);
        LogUtils.debug(LOG_TAG, "result: type %s", resultMsg.type);
        LogUtils.debug(LOG_TAG, "result: data %s", resultMsg.data);
        LogUtils.debug(LOG_TAG, "result: attr %s", resultMsg.attr);
        LogUtils.debug(LOG_TAG, "result: time %s", resultMsg.time);

        message.setServerId(resultMsg.id);
        message.setData(resultMsg.data.toString());
        message.setAttr(resultMsg.attr.toString());
        // Only here does the message leave the sending status; every failure path above leaves it
        // marked failed instead.
        message.setStatus(Constants.Codes.STATE_NEW);
        AppFacade.getInstance().getMessageStore().insertOrUpdate(message);

        // Post handle video msg
        MessageData msgData = MessageData.fromJson(AppFacade.getInstance().getObjectMapper(), message.getData());
        video.setVideoSvrId(msgData.videoId);
        video.setVideoUrl(msgData.videoUrl);
        video.setVideoFileSize(msgData.videoFileSize);
        video.setThumbUrl(msgData.thumbUrl);
        video.setThumbWidth(msgData.thumbWidth);
        video.setThumbHeight(msgData.thumbHeight);
        AppFacade.getInstance().getVideoInfoStore().insertOrUpdate(video);
    }
}
