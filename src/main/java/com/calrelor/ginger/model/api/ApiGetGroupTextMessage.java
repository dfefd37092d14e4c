/*
 * Fetches a group's text card messages from the server and mirrors them locally. The constructor
 * fills the request with a group id and the update time the client already holds. validate builds
 * the authenticated network context with the response class and path, and onResult runs when the
 * call returns. If the server's update time equals the one sent, nothing is written. Otherwise the
 * group's extra-info record gets the new time, and when a message list is present the group's
 * stored card messages are replaced by the fresh list.
 */
package com.calrelor.ginger.model.api;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.dao.CardMessage;
import com.calrelor.ginger.model.dao.GroupExtraInfo;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.message.ProtocolGetGroupTextMessageReq;
import com.calrelor.ginger.protocol.message.ProtocolGetGroupTextMessageResp;
import com.calrelor.ginger.protocol.message.ProtocolMessage;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class ApiGetGroupTextMessage extends ApiBase {
	
	private static final String TAG = "Ginger.ApiGetGroupTextMessage";
	
	/**
	 * Shared by the constructor, the context built in validate and onResult, which reads groupId
	 * and updateTime back from it.
	 */
	private ProtocolGetGroupTextMessageReq request = new ProtocolGetGroupTextMessageReq();
	
	public ApiGetGroupTextMessage(long groupId, long updateTime) {
		request.groupId = groupId;
		request.updateTime = updateTime;
	}

	@Override
	public int getApiId() {
		return ProtocolConstants.API_ID_GET_GROUP_TEXT_MESSAGE;
	}
	
	@Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                // As a side effect, whenever the network layer asks about auth, this API's request
                // object is handed to the context.
                request = ApiGetGroupTextMessage.this.request;
                
                return true;
            }
            @Override
            public Class<?> getRespClass() {
                return ProtocolGetGroupTextMessageResp.class;
            }
        };
        this.context.requestType = 1;
        this.context.path = "/Message/GetGroupTextMessages/";
        
        return true;
    }

	@Override
	public void onResult(NetworkContext context, int errorType, int errorCode) {
		
		LogUtils.info(TAG, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b", 
                errorType, errorCode, (context.response == null));
		
		// Any transport or server error, or a response without data, ends here with no local
		// change.
		if(errorType == 0 && errorCode == 0 &&
				context.response != null && context.response.respData != null) {
			ProtocolGetGroupTextMessageResp result = (ProtocolGetGroupTextMessageResp)context.response.respData;
			LogUtils.debug(TAG, "request groupId %d, result updateTime :%s", request.groupId, result.updateTime);
			// Equal times mean the client is current, so both the stored update time and the
			// stored cards are left untouched.
			if(request.updateTime.equals(result.updateTime)) {
				LogUtils.debug(TAG, "same updateTime!");
				return;
			}
			
			//set the updateTime
			GroupExtraInfo groupExtraInfo = AppFacade.getInstance().getGroupExtraStore().getGroupExtraInfo(request.groupId);
			// With no record yet for this group, a new one is created that carries the group id,
			// and the insertOrUpdate below saves it.
			if(groupExtraInfo == null) {
				groupExtraInfo = new GroupExtraInfo();
				groupExtraInfo.setCardMsgUpdateTime(result.updateTime);
				groupExtraInfo.setGroupId(request.groupId);
			} else {
				groupExtraInfo.setCardMsgUpdateTime(result.updateTime);
			}
			AppFacade.getInstance().getGroupExtraStore().insertOrUpdate(groupExtraInfo);
			
			// A null list still keeps the new update time saved above, but the stored cards stay
			// as they were.
			if(result.groupTextMessages != null) {
				//save the data to DB
				List<CardMessage> cardMsgList = new LinkedList<CardMessage>();
				for (ProtocolMessage msg : result.groupTextMessages) {
					LogUtils.debug(TAG, "msg data: %s", msg.data.toString());
					CardMessage clientMsg = ProtocolMessage.toCardMessage(request.groupId, msg);
					cardMsgList.add(clientMsg);
				}
				// Delete-then-insert replaces the group's set as a whole, so cards missing from
				// the response disappear locally, and an empty list leaves the group with none.
				AppFacade.getInstance().getCardMessageStore().deleteByGroupId(request.groupId);
				AppFacade.getInstance().getCardMessageStore().insertAll(cardMsgList);
				
			} else {
				LogUtils.debug(TAG, "result : list null");
			}
		}
	}

}
