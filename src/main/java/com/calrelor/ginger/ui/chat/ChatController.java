/*
 * Turns user actions in one conversation into send and fetch requests. Text, sticker and message
 * fetches are enqueued on the app's API queue, while images and videos are started as send jobs.
 * The target user id and chat type are set at construction, can be changed with setTarget, and
 * every request uses the current pair. Each resend method checks the message type, deletes the
 * stored local copy when it has an id, then sends the content again as a new message. loadHistory
 * reads older messages from the local store and queues a server request when the store has none.
 */
package com.calrelor.ginger.ui.chat;

import android.text.TextUtils;

import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.VideoInfo;
import com.calrelor.ginger.model.emoji.SendStickerMessageRequest;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.model.api.ApiGetNewMessage;
import com.calrelor.ginger.model.api.ApiGetOldMessage;
import com.calrelor.ginger.model.api.ApiSendTextMessage;
import com.calrelor.ginger.model.message.job.SendImgJob;
import com.calrelor.ginger.model.message.job.SendJobListener;
import com.calrelor.ginger.model.message.job.SendVideoJob;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.ui.base.ToastUtils;

import java.util.List;

public class ChatController {
    private static final String TAG = "Ginger.ChatController";

    private long userId;
    private int chatType;

    public ChatController(long userId, int chatType) {
        setTarget(userId, chatType);
    }

    public final void setTarget(long userId, int chatType) {
        this.userId = userId;
        this.chatType = chatType;
    }

    /**
     * 向服务器请求获取新消息
     */
    public void sendRecall() {
        Message recents = AppFacade.getInstance().getMessageStore().getLatestMessage(
            userId, chatType);
        // The newest stored message's server id is the base for the request; 0 is used when there
        // is no stored message or it has no server id yet.
        long serverId = (recents == null || recents.getServerId() == null)
            ? 0 : recents.getServerId();
        ApiGetNewMessage request = new ApiGetNewMessage(
            userId, chatType, serverId);
        AppFacade.getInstance().getApiQueue().enqueue(request);
    }

    /**
     * 发送文字
     */
    public void sendText(String content) {
        // Null or empty text is dropped without a request.
        if (TextUtils.isEmpty(content)) {
            return ;
        }

        ApiSendTextMessage message = new ApiSendTextMessage(userId, chatType, content);
        AppFacade.getInstance().getApiQueue().enqueue(message);
    }

    /**
     * 发送GIF
     */
    public void sendGif(long gifGid, int gifIid, String gifUrl) {
        SendStickerMessageRequest message = new SendStickerMessageRequest(userId, chatType, gifGid, gifIid, gifUrl, null, null);
        AppFacade.getInstance().getApiQueue().enqueue(message);
    }

    /**
     * 重发文字消息
     */
    public void resendText(Message textMessage) {
        // Only messages typed "text" are resent; any other type, or a null message, is a no-op.
        if (textMessage == null || textMessage.getType() == null ||
            !"text".equals(textMessage.getType())) {
            return ;
        }
        MessageData data = MessageData.fromJson(AppFacade.getInstance().getObjectMapper(), textMessage.getData());
        // Empty stored content stops here, before the local copy is deleted, so the old message
        // stays in the store.
        if (TextUtils.isEmpty(data.content)) {
            return ;
        }

        if (textMessage.getId() != null) {
            // 本地先删除
            AppFacade.getInstance().getMessageStore().deleteMessage(textMessage.getId());
        }

        sendText(data.content);
    }

    /**
     * 重发GIF消息
     */
    public void resendGif(Message textMessage) {
        if (textMessage == null || textMessage.getType() == null ||
            !"gif".equals(textMessage.getType())) {
            return ;
        }
        MessageData data = MessageData.fromJson(AppFacade.getInstance().getObjectMapper(), textMessage.getData());
        if (textMessage.getId() != null) {
            // 本地先删除
            AppFacade.getInstance().getMessageStore().deleteMessage(textMessage.getId());
        }

        sendGif(data.gifGid, data.gifIid, data.gifUrl);
    }

    /**
     * 发送图片消息
     */
    public void sendImage(String imagePath) {
        sendImageFile(imagePath, false);
    }

    private void sendImageFile(String imagePath, boolean resend) {
        // A null or empty path sends nothing and starts no job.
        if (!TextUtils.isEmpty(imagePath)) {
            SendJobListener listener = new SendJobListener() {
                @Override
                public void onStart() {
                    LogUtils.info(TAG, "preSendImg");
                }

                @Override
                public void onFinish(boolean success) {
                    LogUtils.info(TAG, "postSendImg:%B", success);
                }
            };

            // The resend flag reaches the job as given: false from sendImage and true from
            // resendImage.
            SendImgJob job = new SendImgJob(0, userId, chatType, imagePath, resend, listener);
            job.start();
        }
    }

    /**
     * 重发图片消息
     */
    public void resendImage(Message textMessage) {
        if (textMessage == null || textMessage.getType() == null ||
            !"img".equals(textMessage.getType())) {
            return ;
        }

        // 文件不存在的话，直接提示用户，不做任何动作
        if (!FileUtils.fileExists(textMessage.getImgPath())) {
            ToastUtils.showToast(MiApplication.getInstance(), R.string.resend_fail_image_not_found);
            return ;
        }

        // The local copy is deleted only after the file check passes, so a missing file leaves the
        // old message in place.
        if (textMessage.getId() != null) {
            // 本地先删除
            AppFacade.getInstance().getMessageStore().deleteMessage(textMessage.getId());
        }

        sendImageFile(textMessage.getImgPath(), true);
    }

    /**
     * 发送视频消息
     */
    public void sendVideo(long videoLocalId) {
        // The video is looked up by its local id in the video info store; an unknown id sends
        // nothing.
        VideoInfo videoInfo = AppFacade.getInstance().getVideoInfoStore().getByLocalId(videoLocalId);
        if (videoInfo != null) {
            SendJobListener listener = new SendJobListener() {
                @Override
                public void onStart() {
                    LogUtils.info(TAG, "preSendVideo");
                }

                @Override
                public void onFinish(boolean success) {
                    LogUtils.info(TAG, "postSendVideo");
                }
            };
            SendVideoJob job = new SendVideoJob(userId, chatType, videoInfo, listener);
            job.start();
        }
    }

    /**
     * 重发视频消息
     */
    public void resendVideo(Message textMessage) {
        if (textMessage == null || textMessage.getType() == null ||
            !"video".equals(textMessage.getType())) {
            return ;
        }

        if (textMessage.getId() != null) {
            // 本地先删除
            AppFacade.getInstance().getMessageStore().deleteMessage(textMessage.getId());
        }

        // The local video id kept in the message data selects which video info is sent again.
        MessageData data = MessageData.fromJson(AppFacade.getInstance().getObjectMapper(), textMessage.getData());
        sendVideo(data.videoLocalId);
    }


    /**
     * 加载会话中更旧的消息，本地没有时向服务器请求
     */
    public List<Message> loadHistory(Message currentOldstMsg, Runnable pullCallback) {
        // With no current oldest message the base is Long.MAX_VALUE, so every stored message
        // counts as earlier than it.
        long timebase = (currentOldstMsg != null) ? currentOldstMsg.getTime() : Long.MAX_VALUE;
        List<Message> history = AppFacade.getInstance().getMessageStore().getMessagesBefore(
            userId, chatType, timebase, 18);
        // When nothing older is stored, a server fetch is queued from the oldest stored message's
        // server id, carrying pullCallback. With no stored messages at all, the callback runs at
        // once. Either way the caller gets null, not an empty list.
        if (history == null || history.isEmpty()) {
            Message oldest = AppFacade.getInstance().getMessageStore().getOldestMessage(userId, chatType);
            if (oldest != null) {
                ApiGetOldMessage request = new ApiGetOldMessage(
                    userId, chatType, oldest.getServerId(), pullCallback);
                AppFacade.getInstance().getApiQueue().enqueue(request);
            } else if (pullCallback != null) {
                pullCallback.run();
            }
            return null;
        } else {
            return history;
        }
    }
}
