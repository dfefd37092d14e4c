package com.calrelor.ginger.model.group;

import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.conversation.ConversationFlags;
import com.calrelor.ginger.model.dao.Conversation;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.group.ProtocolBottleGroup;
import com.calrelor.ginger.protocol.group.ProtocolGetGroupResp;
import com.calrelor.ginger.protocol.group.ProtocolGroupInfo;
import com.calrelor.ginger.util.LogUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Loads info for bottle groups and surfaces each one as an unread group conversation. Groups
 * marked "active" also get a tip.
 */
public class GetBottleGroupInfoApi extends GetGroupInfoApi {

    /**
     * Group id mapped to bottle type. If an id appears twice, its later type wins.
     */
    private Map<Long, String> groupTypes = new HashMap<>();

    public GetBottleGroupInfoApi(List<ProtocolBottleGroup> bottleGroups) {
        List<Long> groupIds = new LinkedList<>();
        for (ProtocolBottleGroup bottleGroup : bottleGroups) {
            groupIds.add(bottleGroup.groupId);
            groupTypes.put(bottleGroup.groupId, bottleGroup.type);
            LogUtils.info(TAG, "bottle group id=%d, type=%s", bottleGroup.groupId, bottleGroup.type);
        }
        // Ids are handed to the parent class, which sends them all in one request.
        setGroupIds(groupIds);
    }


    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        // The parent runs first so getResponse() holds the parsed body and the group infos are
        // already saved.
        super.onResult(context, errorType, errorCode);
        LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode
                + "  resp null ? " + (context.response == null));
        if (errorType == 0 && errorCode == 0) { // success
            ProtocolGetGroupResp resp = this.getResponse();
            if (resp != null) {
                for (ProtocolGroupInfo groupInfo : resp.groupInfos) {
                    // Groups the user already belongs to are skipped. Their conversation and
                    // unread count stay untouched.
                    if (groupInfo.nowUserInGroup) { // 群里有此用户, 说明早已经加入群里, 出现logic error
                        LogUtils.debug(TAG, "get bottle group info fail, is group member!");
                        continue;
                    }
                    Conversation conversation = AppFacade.getInstance().getConversationStore().getConversation(groupInfo.id, 1);
                    if(conversation == null){
                        conversation = new Conversation();
                        conversation.setTalker(groupInfo.id);
                        conversation.setTalkerType(1);
                    }
                    // The count is set to 1 rather than incremented, so a repeat of the same
                    // bottle group still shows a single unread.
                    conversation.setUnreadCount(1);
                    conversation.setTime(System.currentTimeMillis());
                    ConversationFlags.addFlag(conversation, 4, false);
                    AppFacade.getInstance().getConversationStore().saveConversation(conversation);

                    // Only bottles of type "active" get the tip. Other types, or ids missing from
                    // the map, get none.
                    if("active".equals(groupTypes.get(groupInfo.id))){
                        AppFacade.getInstance().getCache().addTip(
                                groupInfo.id, 1,
                                MiApplication.getInstance().getString(R.string.bottle_tips));
                    }
                }
            }
        }
    }

    private static final String TAG = "Ginger.ApiGetBottleGroupInfo";
}
