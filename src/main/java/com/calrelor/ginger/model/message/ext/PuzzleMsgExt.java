/*
 * Gathers the group ids of puzzle start and finish messages seen in one batch. After the batch, it
 * enqueues a single GetGroupInfoApi asking for those groups' "profile". preHandleMessages must run
 * before a batch so ids from the last batch are cleared.
 */
package com.calrelor.ginger.model.message.ext;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.group.GetGroupInfoApi;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.util.LogUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PuzzleMsgExt implements MessageExt{
    private static final String LOG_TAG = "Ginger.PuzzleMsgExt";
    /**
     * A set, so a group with several puzzle messages in one batch is requested only once.
     */
    private Set<Long> talkerIds;

    public PuzzleMsgExt() {
        talkerIds = new HashSet<Long>();
    }

    @Override
    public void preHandleMessages() {
        LogUtils.verbose(LOG_TAG, "preHandleMessages!");
        talkerIds.clear();
    }

    @Override
    public void postHandleMessages() {
        LogUtils.verbose(LOG_TAG, "postHandleMessages!");
        // No API call is made when no puzzle messages arrived in the batch.
        if (!talkerIds.isEmpty()) {
            List<Long> ids = new LinkedList<Long>();
            ids.addAll(talkerIds);
            GetGroupInfoApi api = new GetGroupInfoApi(ids, "profile");
            AppFacade.getInstance().getApiQueue().enqueue(api);
        }
    }


    @Override
    public void onGetMessage(Message message) {
        // Talker type 1 is a group
        if (1 == message.getTalkerType()) {
            MessageData msgData = MessageData.fromJson(AppFacade.getInstance().getObjectMapper(), message.getData());
            // Other puzzle states are ignored, and the equals calls on the literals also skip a
            // null state.
            if ("start".equals(msgData.puzzleState) || "finish".equals(msgData.puzzleState)) {
                LogUtils.verbose(LOG_TAG, "onGetMessage: puzzleState=%s, groupId=%d, msgId=%d", msgData.puzzleState, message.getTalker(), message.getServerId());
                talkerIds.add(message.getTalker());
            }
        }
    }
}
