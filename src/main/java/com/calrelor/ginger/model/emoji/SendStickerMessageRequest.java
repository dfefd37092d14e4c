/*
 * Sends a sticker (GIF) message. Building the request also writes a local Message row with sending
 * status, so the message is stored before any network call. validate hands the prepared protocol
 * request to a NetworkContext for "/Message/SendGifMessage/". onResult then either updates that
 * same Message with the server's id, data and attr and sets it to new, or marks it failed.
 */
package com.calrelor.ginger.model.emoji;

import android.os.SystemClock;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.message.Constants;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.message.ProtocolMessage;
import com.calrelor.ginger.protocol.message.ProtocolSendStickerMsgReq;
import com.calrelor.ginger.protocol.message.ProtocolSendStickerMsgResp;
import com.calrelor.ginger.util.LogUtils;

import java.util.Random;

/**
 * Request to send a sticker message.
 */
public class SendStickerMessageRequest extends ApiBase {
    private static final String TAG = "Ginger.ApiSendStickerMessage";

    /**
     * Both objects are filled in by buildSticker. request is sent by validate's context, and
     * onResult updates and stores message.
     */
    private ProtocolSendStickerMsgReq request;
    private Message message;

    public SendStickerMessageRequest(long target,
                                     int targetUserType,
                                     long groupId,
                                     int stickerId) {
        request = new ProtocolSendStickerMsgReq();
        message = new Message();
        // Passes null url and width and height of 0, which are autoboxed to Integer 0, not null.
        buildSticker(target, targetUserType, groupId, stickerId, null, 0, 0);
    }

    public SendStickerMessageRequest(long target,
                                     int targetUserType,
                                     long groupId,
                                     int stickerId,
                                     String url,
                                     Integer width,
                                     Integer height) {
        request = new ProtocolSendStickerMsgReq();
        message = new Message();
        buildSticker(target, targetUserType, groupId, stickerId, url, width, height);
    }

    private void buildSticker(long target, int targetType,
                              long gid, int iid, String url, Integer width, Integer height) {
        request.target = target;
        // The protocol request carries the user type's name, while the stored message keeps the
        // raw int.
        request.targetType = ProtocolConstants.UserType.toName(targetType);
        request.stickerGroupId = gid;
        request.stickerItemId = iid;
        request.emojiUrl = url;
        request.emojiWidth = width;
        request.emojiHeight = height;

        MessageData data = new MessageData();
        data.gifGid = gid;
        data.gifIid = iid;
        data.gifUrl = url;
        // default items carry three random values from 1 to 6
        if (EmojiLogic.isDefaultItem(gid, iid)) {
            // Each nextInt(6) + 1 falls in 1 to 6, so a result of 3, 1 and 6 gives content "3,1,6"
            // in both the stored data and the request. For items that are not default, content
            // stays unset.
            Random random = new Random(SystemClock.elapsedRealtime());
            int n1 = random.nextInt(6) + 1;
            int n2 = random.nextInt(6) + 1;
            int n3 = random.nextInt(6) + 1;
            data.content = String.format("%d,%d,%d", n1, n2, n3);
            request.content = data.content;
        }

        String str;
        try {
            // MessageData is serialized with the shared ObjectMapper, and the resulting JSON
            // becomes the message's data column.
            str = AppFacade.getInstance().getObjectMapper().writeValueAsString(data);
        } catch (Exception ex) {
            LogUtils.warnWithThrowable(TAG, "write json fail, %s", ex, ex.getMessage());
            // The fallback JSON holds only the ids, written as quoted strings, and drops content
            // and url; gid 2 and iid 5 give {"gif_gid":"2","gif_iid":"5"}, MessageData's keys.
            str = "{\"gif_gid\":\"" + gid + "\",\"gif_iid\":\"" + iid + "\"}";
        }
        LogUtils.info(TAG, "emoji json: %s", str);

        message.setData(str);
        message.setSendType(0);
        message.setTalker(target);
        message.setTalkerType(targetType);
        message.setType("gif");
        // The message stays in sending status until onResult sets it to new or marks it failed.
        message.setStatus(Constants.Codes.STATE_SENDING);
        message.setTime(System.currentTimeMillis());

        // The message is stored during construction, so building this request writes a row even
        // before it is enqueued.
        long rowId = AppFacade.getInstance().getMessageStore().insertOrUpdate(message);
        LogUtils.info(TAG, "insertOrUpdate text msg, rowid %s, msgKey %s, talker %s, targetType %d",
                rowId, message.getId(), message.getTalker(), message.getTalkerType());
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_SEND_STICKER_MESSAGE;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                // Hands the prepared protocol request to the context when the network layer asks
                // whether auth is needed.
                this.request = SendStickerMessageRequest.this.request;
                return true;
            }

            @Override
            public Class<?> getRespClass() {
                return ProtocolSendStickerMsgResp.class;
            }
        };
        context.path = "/Message/SendGifMessage/";
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.info(TAG, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b",
                errorType, errorCode, context.response == null);
        // Any non-zero error type or code marks the local message as failed.
        if (errorType == 0 && errorCode == 0) {
            // The check is on dataNode, while the data used below comes from respData, which is
            // checked separately. A null respData also leads to markFailed.
            if (context.response != null && context.response.dataNode != null) {
                ProtocolSendStickerMsgResp respData =
                        (ProtocolSendStickerMsgResp) context.response.respData;
                if (respData != null && respData.message != null) {
                    ProtocolMessage svrMessage = respData.message;
                    LogUtils.debug(TAG, "result: id %s", svrMessage.id);
                    LogUtils.debug(TAG, "result: type %s", svrMessage.type);
                    LogUtils.debug(TAG, "result: data %s", svrMessage.data);
                    LogUtils.debug(TAG, "result: attr %s", svrMessage.attr);
                    LogUtils.debug(TAG, "result: time %s", svrMessage.time);

                    // The server's data and attr strings replace the JSON written locally in
                    // buildSticker.
                    message.setServerId(svrMessage.id);
                    message.setData(svrMessage.data.toString());
                    message.setAttr(svrMessage.attr.toString());
                    message.setStatus(Constants.Codes.STATE_NEW);

                    // Uses the same Message object that buildSticker stored, so this updates that
                    // row rather than adding another.
                    AppFacade.getInstance().getMessageStore().insertOrUpdate(message);
                } else {
                    LogUtils.warn(TAG, "message response content error!");
                    AppFacade.getInstance().getMessageStore().markFailed(message);
                }
            } else {
                AppFacade.getInstance().getMessageStore().markFailed(message);
            }
        } else {
            AppFacade.getInstance().getMessageStore().markFailed(message);
        }
    }
}
