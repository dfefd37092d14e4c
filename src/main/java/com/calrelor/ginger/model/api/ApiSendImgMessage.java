/*
 * Sends an image message. The constructor at once stores a local "img" message in the sending
 * state that points at the source file, and the network call then uploads it. validate builds the
 * authenticated context and tags it with the file path. onResult either copies the server's id,
 * data and attr onto the same local message and marks it new, or marks it failed. Because the
 * local row is written in the constructor, it exists even if the request is never sent.
 */
package com.calrelor.ginger.model.api;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.message.Constants;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.message.ProtocolMessage;
import com.calrelor.ginger.protocol.message.ProtocolSendImgReq;
import com.calrelor.ginger.protocol.message.ProtocolSendImgResp;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.LogUtils;

public class ApiSendImgMessage extends ApiBase {

    private static final String TAG = "Ginger.ApiSendImgMessage";
    
    private ProtocolSendImgReq request = new ProtocolSendImgReq();

    /**
     * The single local record for this send. onResult changes this same object before saving it
     * again.
     */
    private Message message = new Message();

    public ApiSendImgMessage(
    		long target, int targetType, String srcFile) {

        request.target = target;
        request.targetType = ProtocolConstants.UserType.toName(targetType);
        
        // local insertOrUpdate image Message
        message.setData("");
        message.setSendType(0);
        message.setTalker(target);
        message.setTalkerType(targetType);
        message.setType("img");
        message.setStatus(Constants.Codes.STATE_SENDING);
        message.setTime(System.currentTimeMillis());
        message.setImgPath(srcFile);

        // The insert runs inside the log call, so removing this log line would also remove the
        // local save.
        LogUtils.info(TAG, "insertOrUpdate img msg, rowid %s, msgKey %s", 
                    AppFacade.getInstance().getMessageStore().insertOrUpdate(message), message.getId());
        
        LogUtils.debug(TAG, "DEFORE:dstFile %s, exist:%B", message.getImgPath(), FileUtils.fileExists(message.getImgPath()));
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_SEND_IMG_MESSAGE;
    }

    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                
                // Hands this API's request to the context as a side effect when asked about auth.
                request = ApiSendImgMessage.this.request;
                return true;
            }
            
            @Override
            public Class<?> getRespClass() {
                return ProtocolSendImgResp.class;
            }
        };
        
        this.context.path = "/Message/SendImgMessage/";
        // The image path becomes the session tag of the network context.
        this.context.sessionTag = message.getImgPath();
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.info(TAG, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b", 
                errorType, errorCode, (context.response == null));
        
        // Any transport or server error, or a response without data, marks the local message
        // failed.
        if(errorType == 0 && errorCode == 0 &&
				context.response != null && context.response.dataNode != null) {
			ProtocolSendImgResp result = (ProtocolSendImgResp)context.response.respData;
			
			if (result != null && result.message != null) {
	    		ProtocolMessage protocolMessage = result.message;
                LogUtils.debug(TAG, "result: id %s", protocolMessage.id);
                LogUtils.debug(TAG, "result: type %s", protocolMessage.type);
                LogUtils.debug(TAG, "result: data %s", protocolMessage.data);
                LogUtils.debug(TAG, "result: attr %s", protocolMessage.attr);
                LogUtils.debug(TAG, "result: time %s", protocolMessage.time);
    
	    		// The server id, data and attr replace the local values, while the image path set
	    		// in the constructor is kept.
	    		message.setServerId(protocolMessage.id);
	    		message.setData(protocolMessage.data.toString());
                message.setAttr(protocolMessage.attr.toString());
                
	    		// The status moves from sending to new only after the server's fields are copied,
	    		// so the saved row is never new without a server id.
	    		message.setStatus(Constants.Codes.STATE_NEW);
	    		AppFacade.getInstance().getMessageStore().insertOrUpdate(message);
	    		
                LogUtils.debug(TAG, "AFTER:dstFile %s, exist:%B", message.getImgPath(), FileUtils.fileExists(message.getImgPath()));
	    	} else {
	    		LogUtils.warn(TAG, "message response content error!");
	    		// A response with no message object counts as a failure, just like a network
	    		// error.
	    		AppFacade.getInstance().getMessageStore().markFailed(message);
	    	}
        } else {
        	AppFacade.getInstance().getMessageStore().markFailed(message);
        }
    }
}
