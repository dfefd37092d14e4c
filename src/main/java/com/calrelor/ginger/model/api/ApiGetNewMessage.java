/*
 * Pulls messages newer than a known server id for one conversation and pushes them into local
 * storage, the conversation list and the last-message text cache. The constructor keeps the target
 * type as the raw int and puts its UserType name in the request. onResult converts each protocol
 * message and lets the per-type handlers from MsgExtFactory react between preHandleAll and
 * postHandleAll. It then saves the batch and records the highest server id once the response is
 * the final page. Last, it builds the preview text from the newest of the messages the store
 * returns as newly saved.
 */
package com.calrelor.ginger.model.api;

import android.text.TextUtils;

import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.model.message.ext.MessageExt;
import com.calrelor.ginger.model.message.ext.MsgExtFactory;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.message.ProtocolGetNewMessageReq;
import com.calrelor.ginger.protocol.message.ProtocolGetNewMessageResp;
import com.calrelor.ginger.protocol.message.ProtocolMessage;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class ApiGetNewMessage extends ApiBase {

	private static final String TAG = "Ginger.ApiGetNewMessage";
	
	/**
	 * Read back in onResult, where its lastMessageId seeds the tracking of the highest server id.
	 */
	private ProtocolGetNewMessageReq request = new ProtocolGetNewMessageReq();

	/**
	 * Kept as the raw int because toMessage, the stores and the cache take it in that form, while
	 * the request carries only its name.
	 */
	private int targetType;
	private long target;

	public ApiGetNewMessage(long target, int targetType, long lastMessageId) {
		request.target = target;
		request.targetType = ProtocolConstants.UserType.toName(targetType);
		request.lastMessageId = lastMessageId;
		
		// Sets the page size requested from the server to 100.
		request.limit = 100;
		
		this.target = target;
		this.targetType = targetType;
	}
	
	@Override
	public int getApiId() {
		return ProtocolConstants.API_ID_GET_NEW_MESSAGE;
	}

	@Override
	protected boolean validate() {
		
		this.context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                
                // Hands this API's request to the context as a side effect when asked about auth,
                // as the other calls do.
                request = ApiGetNewMessage.this.request;
                
                return true;
            }
            
            @Override
            public Class<?> getRespClass() {
                return ProtocolGetNewMessageResp.class;
            }
        };
        this.context.path = "/Message/GetNewMessage/";

		return true;
	}

	@Override
	public void onResult(NetworkContext context, int errorType, int errorCode) {
		LogUtils.info(TAG, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b", 
                errorType, errorCode, (context.response == null));
		// On any error or empty response nothing is saved and the cache is left untouched.
		if(errorType == 0 && errorCode == 0 &&
				context.response != null && context.response.respData != null) {
			ProtocolGetNewMessageResp result = (ProtocolGetNewMessageResp)context.response.respData;
			
			LogUtils.debug(TAG, "result isContinue :%B", result.isContinue);
			if(result.messages != null) {
				LogUtils.debug(TAG, "login userid %s", AppFacade.getInstance().getLoginUserId());
				LogUtils.debug(TAG, "result :get size %d", result.messages.size());
				// Starts at the requested lastMessageId. After the loop it holds the largest
				// server id in the batch: ids 57, 52, 60 give 60. An empty list leaves it at
				// lastMessageId.
				long lastServerId = request.lastMessageId;

				// Handlers are prepared once before the batch and finished once after it, and each
				// message is passed to its handler in between.
				MsgExtFactory.preHandleAll();
				
				List<Message> messageList = new LinkedList<Message>();
				for (ProtocolMessage protocolMessage : result.messages) {
					LogUtils.debug(TAG, "result: id %s", protocolMessage.id);
					LogUtils.debug(TAG, "result: type %s", protocolMessage.type);
					LogUtils.debug(TAG, "result: data %s", protocolMessage.data);
					LogUtils.debug(TAG, "result: attr %s", protocolMessage.attr);
					LogUtils.debug(TAG, "result: time %s", protocolMessage.time);
					
					Message message = ProtocolMessage.toMessage(target, targetType, protocolMessage);
					
					messageList.add(message);
					// Keeps the maximum rather than the last id seen, so the order of messages in
					// the response does not matter.
					lastServerId = (lastServerId < protocolMessage.id ? protocolMessage.id : lastServerId);
					
					// 处理不同的消息类型
					MessageExt msgExt = MsgExtFactory.getHandler(message);
					// Message types without a handler are still saved, just with no extra
					// processing.
					if (msgExt != null) {
						msgExt.onGetMessage(message);
					}
				}

				MsgExtFactory.postHandleAll();
				
				// Only messages in the returned list count as new below, and when it is empty the
				// conversation and the cache are left unchanged.
				List<Message> newlyMessageList = AppFacade.getInstance().getMessageStore().saveMessages(messageList, true, target, targetType);
				// The latest server id is recorded only on the final page. With an empty final
				// page it is set to the requested lastMessageId.
				if(!result.isContinue) {
					AppFacade.getInstance().getMessageStore().setLatestServerId(target, targetType, lastServerId);
				}
				
				if(!newlyMessageList.isEmpty()) {
					// The last element is taken as the newest, and the count of new messages goes
					// with it to the conversation store. For example, three new messages pass the
					// third one and 3.
					Message newestMessage = newlyMessageList.get(newlyMessageList.size() - 1);
					AppFacade.getInstance().getConversationStore().updateLatestMessage(newestMessage, newlyMessageList.size());
                    
                    // 设置 mcache 的记录
                    if ("text".equals(newestMessage.getType())) {
                        MessageData data =MessageData.fromJson(
                                    AppFacade.getInstance().getObjectMapper(), newestMessage.getData());
                        // Stays empty when the group or user is not found locally, and then the
                        // preview shows only the content.
                        String name = "";
                        // talker type 1 is a group
                        if (1 == newestMessage.getTalkerType()) {
                            GroupInfo group = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(newestMessage.getTalker());
                            if (group == null) {
                                name = "";
                            } else {
                                name = group.getSubject();
                            }
                        } else {
                            User user = AppFacade.getInstance().getUserStore().getUser(newestMessage.getTalker());
                            if (user == null) {
                                name = "";
                            } else {
                                name = user.getNickname();
                            }
                        }
                        // With a name the preview reads name and content joined by a colon, such
                        // as "Team:hello". An empty name gives just "hello".
                        AppFacade.getInstance().getCache().setLastMessageText(this.target, 
                                this.targetType, TextUtils.isEmpty(name) ? data.content : String.format("%s:%s", name, data.content));
                    } else if ("system".equals(newestMessage.getType())) {
                        MessageData data =MessageData.fromJson(
                                AppFacade.getInstance().getObjectMapper(), newestMessage.getData());
                        // System messages show their content with no sender prefix.
                        AppFacade.getInstance().getCache().setLastMessageText(this.target, 
                                this.targetType, data.content);
                    } else if ("img".equals(newestMessage.getType())) {
                        // Image, gif, video, puzzle and rich-text messages show a fixed localized
                        // label instead of their data.
                        AppFacade.getInstance().getCache().setLastMessageText(this.target, 
                                this.targetType, MiApplication.getInstance().getString(R.string.msg_type_img));
                    } else if ("gif".equals(newestMessage.getType())) {
                        AppFacade.getInstance().getCache().setLastMessageText(this.target, 
                                this.targetType, MiApplication.getInstance().getString(R.string.msg_type_emoji));
                    } else if ("video".equals(newestMessage.getType())) {
                        AppFacade.getInstance().getCache().setLastMessageText(this.target, 
                                this.targetType, MiApplication.getInstance().getString(R.string.msg_type_video));
                    } else if ("puzzle_text".equals(newestMessage.getType())) {
                        AppFacade.getInstance().getCache().setLastMessageText(this.target, 
                                this.targetType, MiApplication.getInstance().getString(R.string.msg_type_puzzle));
                    } else if ("rich_text".equals(newestMessage.getType())) {
                        AppFacade.getInstance().getCache().setLastMessageText(this.target, 
                                this.targetType, MiApplication.getInstance().getString(R.string.msg_type_url));
                    } else {
                        // Any other type drops the cached preview for this conversation, so an
                        // older preview is not left in place.
                        AppFacade.getInstance().getCache().removeLastMessageText(this.target, this.targetType);
                    }
				}
				
			} else {
				LogUtils.debug(TAG, "result : list null");
			}
		}
	}

}
