/*
 * Sends a text message by first storing it locally as a "text" message in the sending state, with
 * its content wrapped as JSON. The network call then sends the raw content. onResult either copies
 * the server's id, data and attr onto the same local message and marks it new, or marks it failed.
 * Since the local row is written in the constructor, it is there before any request is made.
 */
package com.calrelor.ginger.model.api;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.message.Constants;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.message.ProtocolMessage;
import com.calrelor.ginger.protocol.message.ProtocolSendMsgReq;
import com.calrelor.ginger.protocol.message.ProtocolSendMsgResp;
import com.calrelor.ginger.util.LogUtils;

public class ApiSendTextMessage extends ApiBase {

    private static final String TAG = "Ginger.ApiSendTextMessage";
    
    private ProtocolSendMsgReq request = new ProtocolSendMsgReq();

    /**
     * The one local record for this send, updated in place by onResult before it is saved again.
     */
    private Message message = new Message();

    public ApiSendTextMessage(long target, int targetType, String content) {
        
        request.target = target;
        request.targetType = ProtocolConstants.UserType.toName(targetType);
        // The request carries the plain content, while the local row stores it wrapped as JSON.
        request.content = content;

        // local insert text Message
        
        MessageData data = new MessageData();
        data.content = content;
        
        String jsonContent = "";
        try {
            // Serializing through the shared ObjectMapper gives the stored data the same JSON
            // shape that MessageData.fromJson reads back elsewhere.
            jsonContent = (AppFacade.getInstance().getObjectMapper()).writeValueAsString(data);
        } catch (Exception e) {
            LogUtils.warn(TAG, "write json fail, %s", e, e.getMessage());
            // If serialization throws, a hand-built one-field JSON string holding the content is
            // stored instead.
            jsonContent = "{\"c\":\""+content+"\"}";
        }

        // This JSON stays as the data until the server's own data replaces it in onResult.
        message.setData(jsonContent);
        message.setSendType(0);
        message.setTalker(target);
        message.setTalkerType(targetType);
        message.setType("text");
        message.setStatus(Constants.Codes.STATE_SENDING);
        message.setTime(System.currentTimeMillis());

        // The insert runs inside the log call, so the local row exists only because this line
        // runs.
        LogUtils.info(TAG, "insertOrUpdate text msg, rowid %s, msgKey %s, talker %s, targetType %d", 
                    AppFacade.getInstance().getMessageStore().insertOrUpdate(message), message.getId(), message.getTalker(), message.getTalkerType());
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.info(TAG, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b", 
                errorType, errorCode, (context.response == null));
        
        // Any transport or server error, or a response without data, marks the local message
        // failed.
        if(errorType == 0 && errorCode == 0 &&
                context.response != null && context.response.dataNode != null) {
            ProtocolSendMsgResp result = (ProtocolSendMsgResp)context.response.respData;
            
            if (result != null && result.message != null) {
                ProtocolMessage protocolMessage = result.message;
                LogUtils.debug(TAG, "result: id %s", protocolMessage.id);
                LogUtils.debug(TAG, "result: type %s", protocolMessage.type);
                LogUtils.debug(TAG, "result: data %s", protocolMessage.data);
                LogUtils.debug(TAG, "result: attr %s", protocolMessage.attr);
                LogUtils.debug(TAG, "result: time %s", protocolMessage.time);
    
                // The server id, data and attr replace the local values, and the status then moves
                // from sending to new before the record is saved again.
                message.setServerId(protocolMessage.id);
                message.setData(protocolMessage.data.toString());
                message.setAttr(protocolMessage.attr.toString());
                
                message.setStatus(Constants.Codes.STATE_NEW);
                AppFacade.getInstance().getMessageStore().insertOrUpdate(message);
            } else {
                LogUtils.warn(TAG, "message response content error!");
                // A response without a message object is treated the same as a failed request.
                AppFacade.getInstance().getMessageStore().markFailed(message);
            }
        } else {
            AppFacade.getInstance().getMessageStore().markFailed(message);
        }
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_SEND_TEXT_MESSAGE;
    }

    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                // Hands this API's request to the context as a side effect when asked about auth.
                request = ApiSendTextMessage.this.request;
                return true;
            }
            
            @Override
            public Class<?> getRespClass() {
                return ProtocolSendMsgResp.class;
            }
        };
        this.context.path = "/Message/SendTextMessage/";
        
        return true;
    }

}
