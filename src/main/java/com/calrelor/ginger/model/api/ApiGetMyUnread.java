/*
 * Asks the server which talkers have unread messages and queues a message event for each one.
 * validate builds an authenticated context for the response class and path. onResult walks the
 * returned talker list in response order and passes each item's target and target type to
 * MessageLogic.
 */
package com.calrelor.ginger.model.api;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.message.MessageLogic;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.user.ProtocolGetUnreadTalkerItem;
import com.calrelor.ginger.protocol.user.ProtocolGetUnreadTalkerResp;
import com.calrelor.ginger.util.LogUtils;

public class ApiGetMyUnread extends ApiBase {
    
    @Override
    public void onResult(final NetworkContext context, int errorType, int errorCode) {
            
            LogUtils.debug(logTag,
                    "onNetworkResp errorType:" + errorType +
                    "  errorCode:" +  errorCode + "  resp null?" + (context.response == null));
            // Errors, a missing response or missing response data produce no events at all.
            if ((errorType == 0)
                    && (errorCode == 0)
                    && (context.response != null)
                    && (context.response.respData != null)) {
                ProtocolGetUnreadTalkerResp resp = (ProtocolGetUnreadTalkerResp) context.response.respData;
                // A null or empty talker list leaves nothing to queue.
                if (resp.unreadTalkers == null || resp.unreadTalkers.size() == 0) return;
                for (ProtocolGetUnreadTalkerItem item : resp.unreadTalkers) {
                    // Each talker in the list gets its own event, so a list with three items
                    // queues three events.
                    MessageLogic.enqueueMessageEvent(item.target, item.targetTyep);
                }
            }
    }
    
    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_GET_UNREAD_TALKER;
    }
    
    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            
            @Override
            public Class<?> getRespClass() {
                return ProtocolGetUnreadTalkerResp.class;
            }
            
            @Override
            public boolean isAuthRequired() {
                return true;
            }
        };
        
        this.context.path = "/Message/GetMyUnread/";
        
        return true;
    }

}
