/*
 * Syncs the member list of one group with the server. The constructor reads the last modify time
 * stored for the group, and the request sends it together with the group id. onResult removes
 * members flagged as deleted or in state "0" and saves the rest in one batch. Any user whose
 * profile is missing locally, or older than the member's modify time, is collected for a single
 * follow-up GetUserInfo call.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.contact.GetUserInfo;
import com.calrelor.ginger.model.dao.GroupMember;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolGetGroupMemberResp;
import com.calrelor.ginger.protocol.group.ProtocolGetGroupMembersReq;
import com.calrelor.ginger.protocol.group.ProtocolGroupMember;
import com.calrelor.ginger.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GetGroupMembersApi extends ApiBase {

    private long groupId;
    private long lastModifyTime;

    public GetGroupMembersApi(long roomId) {
        // Read at construction, not at send time, so store changes made between building and
        // sending this call do not affect the request.
        this.lastModifyTime = AppFacade.getInstance().getGroupMemberStore().getLastModifyTime(roomId);
        this.groupId = roomId;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_GET_GROUP_MEMBERS;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolGetGroupMemberResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                // Built each time the context asks, from the group id and the modify time captured
                // in the constructor.
                ProtocolGetGroupMembersReq req = new ProtocolGetGroupMembersReq();
                req.groupId = groupId;
                req.lastModifyTime = lastModifyTime;
                request = req;
                return true;
            }

        };
        context.path = "/Group/GetMembers/";
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(logTag, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode
                + "  resp null?" + (context.response == null));
        if (errorType == 0 && errorCode == 0) {
            if (context.response != null && context.response.respData != null) {
                ProtocolGetGroupMemberResp memberResp = (ProtocolGetGroupMemberResp) context.response.respData;
                if (memberResp.groupMembers != null && memberResp.groupMembers.size() != 0) {
                    List<Long> userToGet = new ArrayList<>();
                    List<GroupMember> groupMembers = new LinkedList<>();
                    for (ProtocolGroupMember member : memberResp.groupMembers) {
                        // A removal takes priority over the other fields: the row is dropped from
                        // the store, and the member is neither saved nor checked for a profile
                        // refresh.
                        if ("delete".equals(member.op) || "0".equals(member.state)){
                            //delete  info from db
                            AppFacade.getInstance().getGroupMemberStore().removeMember(groupId, member.userId);
                            continue;
                        }
                        GroupMember groupMember = new GroupMember();
                        groupMember.setGroupId(groupId);
                        groupMember.setUserId(member.userId);
                        // The member's modify time is stored on the row and also used below to
                        // judge whether the stored user is out of date.
                        groupMember.setModifyTime(member.modifyTime);
                        groupMember.setMemberType(member.memberType);
                        groupMembers.add(groupMember);
                        User dbUser = AppFacade.getInstance().getUserStore().getUser(member.userId);

                        // Example: a stored user with modify time 100 and a member with modify
                        // time 150 is refetched, but equal times are not. A user absent from the
                        // store is always fetched.
                        if (dbUser == null || ( dbUser != null && dbUser.getModifyTime() < groupMember.getModifyTime())) {
                            userToGet.add(member.userId);
                        }
                    }
                    // All kept members are saved in one call after the loop; removals already
                    // happened one by one inside it.
                    AppFacade.getInstance().getGroupMemberStore().saveMembers(groupMembers);
                    LogUtils.debug(logTag, "onNetworkResp userToGet:" + userToGet.size());
                    // Queued only when at least one user needs fetching, and every such id goes
                    // into a single GetUserInfo request.
                    if (userToGet.size() > 0) {
                        final GetUserInfo getUserInfo = new GetUserInfo(userToGet);
                        AppFacade.getInstance().getApiQueue().enqueue(getUserInfo);
                    }

                } else {
                    // A successful reply with a null or empty member list only logs this and
                    // changes nothing locally.
                    LogUtils.warn(logTag, "onNetworkResp members null");
                }
            }
        }
    }

}
