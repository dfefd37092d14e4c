/*
 * Receives JPush broadcasts and turns them into app actions through AppFacade. A new registration
 * id is stored and, if a user is logged in, uploaded by queueing a SetUserInfo call; a connection
 * change re-reads the id from the SDK and stores it. Custom messages go to processCustomMessage,
 * which drops them when logged out, parses the JSON envelope with the shared ObjectMapper and
 * branches on its type. "message" enqueues a message event, "contact" queues a contact sync and
 * "group" queues ApiPickBottleGroup; any other type does nothing. Notification and rich-push
 * broadcasts are only logged.
 */
package com.calrelor.ginger.model.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.contact.SetUserInfo;
import com.calrelor.ginger.model.contact.SyncContact;
import com.calrelor.ginger.model.group.ApiPickBottleGroup;
import com.calrelor.ginger.model.message.MessageLogic;
import com.calrelor.ginger.util.LogUtils;

import java.io.IOException;
import java.util.Set;

public class PushMessageReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "Ginger.PushMessageReceiver";

    // 极光消息通道的消息类型
    private static final String MESSAGE_TYPE = "message";
    private static final String CONTACT_TYPE = "contact";
    private static final String TAG_TYPE = "tag";
    private static final String PROFESSION_TYPE = "profession";
    private static final String GROUP_TYPE = "group";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The extras are dumped for every action before dispatch, so any broadcast, handled or
        // not, leaves its full bundle in the debug log.
        LogUtils.debug(LOG_TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + dumpExtras(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtils.debug(LOG_TAG, "[MyReceiver] 接收Registration Id : " + regId);
            // The id is stored whatever the login state; only the upload below depends on being
            // logged in.
            AppFacade.getInstance().setPushId(regId);
            // 如果登陆了，直接上传pushid
            if(AppFacade.getInstance().isLoggedIn()){
                LogUtils.debug(LOG_TAG, "onReceive, upload push id");
                // The request is built for the logged-in user, carries only the new push id and is
                // handed to the shared API queue rather than sent here.
                SetUserInfo api = new SetUserInfo(AppFacade.getInstance().getLoginUserId());
                api.setPushId(regId);
                AppFacade.getInstance().getApiQueue().enqueue(api);
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.debug(LOG_TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.debug(LOG_TAG, "[MyReceiver] 接收到推送下来的通知");

            // The notification id is read only for logging; no action is taken on a received
            // notification.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

            LogUtils.debug(LOG_TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // opening a notification needs no handling here

        } else if(JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())){
            LogUtils.debug(LOG_TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // A missing extra reads as false; the flag is only logged.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            // The registration id is re-read and stored on every connection change, whether the
            // link came up or went down, but it is not uploaded from this branch.
            String regid = JPushInterface.getRegistrationID(MiApplication.getInstance());
            AppFacade.getInstance().setPushId(regid);
            LogUtils.warn(LOG_TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected +"  regID:"+JPushInterface.getRegistrationID(MiApplication.getInstance()));
        } else {
            LogUtils.debug(LOG_TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Builds one log line per extra. The notification id and connection flag use their typed
     * getters because getString returns null for a value that is not a String; every other key is
     * read as a string.
     */
    private static String dumpExtras(Bundle bundle){
        StringBuilder sb = new StringBuilder();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            if(key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)){
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else{
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Decodes in two stages: the outer JSON into PushData, then, for "message" pushes only, the
     * JsonNode payload is written back to text with toString and read again as PushDataNewMessage.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        //非登录情况下，推送消息就抛弃
        if(!AppFacade.getInstance().isLoggedIn()) {
            return ;
        }
        String msgContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        // A null or empty message body is skipped silently.
        if(!TextUtils.isEmpty(msgContent)){
            try {
                PushData pushData = AppFacade.getInstance().getObjectMapper().readValue(msgContent, PushData.class);
                // readValue yields null when the body is the JSON literal null, so that case is
                // logged and dropped.
                if(pushData == null){
                    LogUtils.error(LOG_TAG, "processCustomMessage, parse pushdata failed");
                    return ;
                }
                LogUtils.debug(LOG_TAG, "push type=%s", pushData.type);
                if(MESSAGE_TYPE.equals(pushData.type)){
                    // A "message" push with no data field cannot name a conversation, so it is
                    // dropped.
                    if(pushData.data == null){
                        LogUtils.error(LOG_TAG, "processCustomMessage, parse pushData.data null");
                        return ;
                    }
                    PushDataNewMessage dataNewMessage = AppFacade.getInstance().getObjectMapper().readValue(pushData.data.toString(), PushDataNewMessage.class);
                    if(dataNewMessage != null) {
                        // A one-to-one message addressed to the logged-in user is keyed by its
                        // sender: with login id 42, target 42 and sender 7 the event uses 7. Any
                        // other target type, or a user target other than 42, uses target itself;
                        // targetType passes through unchanged.
                        MessageLogic.enqueueMessageEvent(dataNewMessage.targetType.equals("user")
                                && dataNewMessage.target == AppFacade.getInstance().getLoginUserId() ?
                                dataNewMessage.sender : dataNewMessage.target, dataNewMessage.targetType);
                    }
                }
                else if(CONTACT_TYPE.equals(pushData.type)){//如果是通讯录消息，那么只需要经过队列去拉取通讯录就可以了
                    SyncContact api = new SyncContact();
                    AppFacade.getInstance().getApiQueue().enqueue(api);
                }
                else if(GROUP_TYPE.equals(pushData.type)){
                    // Group pushes carry no payload that is read here; the queued call does the
                    // fetching.
                    ApiPickBottleGroup apiPickBottleGroup = new ApiPickBottleGroup();
                    AppFacade.getInstance().getApiQueue().enqueue(apiPickBottleGroup);
                }
            } catch (JsonParseException e) {
                LogUtils.error(LOG_TAG, "processCustomMessage error:", e);
            } catch (JsonMappingException e) {
                LogUtils.error(LOG_TAG, "processCustomMessage error:", e);
            } catch (IOException e) {
                LogUtils.error(LOG_TAG, "processCustomMessage error:", e);
            }
        }
    }
}
