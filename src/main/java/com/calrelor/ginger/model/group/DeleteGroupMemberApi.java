/*
 * Removes one user from a group on the server and, once the server confirms it, updates local data
 * to match. The constructor stores the group and user ids, and validate turns them into a
 * ProtocolDelGroupMemberReq attached when the context is asked about authentication. onResult
 * handles two cases. If the removed user is the logged-in user, the whole group is deleted locally
 * through GroupHelper. Otherwise only that member row is removed, and a GetGroupInfoApi is queued
 * to refresh the group.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolDelGroupMemberReq;
import com.calrelor.ginger.protocol.group.ProtocolDelGroupMemberResp;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class DeleteGroupMemberApi extends ApiBase {

    public DeleteGroupMemberApi(long groupId, long userId) {
        this.groupId = groupId;
        this.userId = userId;
    }

    /**
     * False until the server reports success explicitly; it stays false on errors, on an empty
     * body and on a null success field.
     */
    private boolean success = false;
    private long groupId;
    private long userId;

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_DELETE_GROUP_MEMBER;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolDelGroupMemberResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                // A fresh request is built each time the context asks, from the ids fixed in the
                // constructor.
                ProtocolDelGroupMemberReq req = new ProtocolDelGroupMemberReq();
                req.groupId = groupId;
                req.userId = userId;
                this.request = req;
                return true;
            }
        };
        // No requestType is set here, unlike the check calls, so the context keeps whatever value
        // it already holds.
        context.path = "/Group/DeleteMember/";
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(logTag, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode
                + "  resp null?" + (context.response == null));
        if (errorType == 0 && errorCode == 0) {
            if (context.response != null && context.response.respData != null) {
                ProtocolDelGroupMemberResp resp = (ProtocolDelGroupMemberResp) context.response.respData;
                // The success field is a boxed Boolean; this check avoids unboxing a missing value
                // into the primitive field.
                if (resp.success != null) {
                    success = resp.success;
                    if (success) {
                        if (userId == AppFacade.getInstance().getLoginUserId()) { // 自己退群
                            // Here the whole group is deleted locally through GroupHelper, not
                            // just one member row.
                            GroupHelper.deleteGroup(groupId);
                        } else {
                            AppFacade.getInstance().getGroupMemberStore().removeMember(groupId, userId);
                            //update group info
                            List<Long> groupIds = new LinkedList<>();
                            groupIds.add(groupId);
                            // Queued rather than run inline, with the single group id and the
                            // "profile" op type.
                            AppFacade.getInstance().getApiQueue().enqueue(new GetGroupInfoApi(groupIds, "profile"));
                        }
                    }
                }
            }
        }
    }
    public boolean getSuccess(){
        return success;
    }
}
