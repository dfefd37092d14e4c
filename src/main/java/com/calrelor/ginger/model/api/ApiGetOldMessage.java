/*
 * Loads messages older than a given message id for one conversation and tells the caller when the
 * attempt is done. The constructor fills the request and keeps the target, its type and an
 * optional Runnable. validate builds the authenticated context, and onResult converts and saves
 * any returned messages. Every path through onResult, success or failure, ends in runCallback, so
 * the caller hears back whether or not messages arrived.
 */
package com.calrelor.ginger.model.api;

import android.os.Handler;
import android.os.Looper;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.message.ProtocolGetOldMessageReq;
import com.calrelor.ginger.protocol.message.ProtocolGetOldMessageResp;
import com.calrelor.ginger.protocol.message.ProtocolMessage;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class ApiGetOldMessage extends ApiBase {

    private final static String TAG = "Ginger.ApiGetOldMessage";
    private ProtocolGetOldMessageReq request = new ProtocolGetOldMessageReq();
    private int targetType;
    private long target;
    /**
     * May be null, and then no notification is posted.
     */
    private Runnable callback;

    public ApiGetOldMessage(long target, int targetType, long oldestMessageId, Runnable callback) {
        request.target = target;
        request.targetType = ProtocolConstants.UserType.toName(targetType);
        request.oldestMessageId = oldestMessageId;

        // Sets the page size requested from the server to 100.
        request.limit = 100;

        this.target = target;
        this.targetType = targetType;
        
        this.callback = callback;
        
        LogUtils.debug(TAG, "oldestMessageId %d", oldestMessageId);
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_GET_OLD_MESSAGE;
    }

    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {

            @Override
            public boolean isAuthRequired() {

                // Hands this API's request to the context as a side effect when asked about auth.
                request = ApiGetOldMessage.this.request;

                return true;
            }

            @Override
            public Class<?> getRespClass() {
                return ProtocolGetOldMessageResp.class;
            }
        };

        this.context.path = "/Message/GetOldMessage/";
        return true;

    }

    /**
     * Posts the callback to the main looper, so it runs on the main thread after onResult has
     * returned, whatever thread onResult itself runs on.
     */
    private void runCallback(boolean hasMessage) {
        if (callback != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(callback);
        }
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.info(TAG, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b",
                errorType, errorCode, (context.response == null));
        // Errors or an empty response skip saving but still post the callback below.
        if (errorType == 0 && errorCode == 0 &&
                context.response != null && context.response.dataNode != null) {
            ProtocolGetOldMessageResp result = (ProtocolGetOldMessageResp)context.response.respData;
            LogUtils.debug(TAG, "result havamore :%B", result.havemore);

            if (result.messages != null) {
                LogUtils.debug(TAG, "login userid %s", AppFacade.getInstance().getLoginUserId());
                LogUtils.debug(TAG, "result :get size %d", result.messages.size());

                List<Message> messageList = new LinkedList<Message>();
                for (ProtocolMessage protocolMessage : result.messages) {
                    LogUtils.debug(TAG, "result: id %s", protocolMessage.id);
                    LogUtils.debug(TAG, "result: type %s", protocolMessage.type);
                    LogUtils.debug(TAG, "result: data %s", protocolMessage.data);
                    LogUtils.debug(TAG, "result: attr %s", protocolMessage.attr);
                    LogUtils.debug(TAG, "result: time %s", protocolMessage.time);
                    
                    
                    Message message = ProtocolMessage.toMessage(target, targetType, protocolMessage);
                    messageList.add(message);
                }
                
                // Passes false here, where ApiGetNewMessage passes true when saving newer
                // messages.
                AppFacade.getInstance().getMessageStore().saveMessages(messageList, false, target, targetType);
                
                // Posted only after the save, so when the callback runs the fetched messages are
                // already stored.
                runCallback(true);
            } else {
                LogUtils.debug(TAG, "result : list null");
                runCallback(false);
            }
        } else {
            runCallback(false);
        }
    }

}
