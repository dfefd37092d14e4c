/*
 * Sends a request to join one group. On a successful join it records the membership in the group
 * info store and queues a profile refresh for that group. isSuccess reports the server's answer,
 * or false if no usable reply arrived.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolJoinGroupReq;
import com.calrelor.ginger.protocol.group.ProtocolJoinGroupResp;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class ApiJoinGroup extends ApiBase {

    /**
     * Stays false after a failed call or a reply without a success value.
     */
    private boolean success = false;

    private long groupId;

    public ApiJoinGroup(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(logTag, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode + "  resp null?" + (context.response == null));
        if (errorType == 0 && errorCode == 0
                && context.response != null && context.response.respData != null) {
            ProtocolJoinGroupResp resp = (ProtocolJoinGroupResp) context.response.respData;
            LogUtils.debug(logTag, "join result: %s %s", resp.success, resp.memberType);
            if (resp.success != null) {
                // A null success value leaves this field unchanged, so it remains false.
                this.success = resp.success;

                if (this.success) {
                    // A missing member type is stored as -1.
                    AppFacade.getInstance().getGroupInfoStore()
                            .updateMembership(groupId, true, resp.memberType == null ? -1 : resp.memberType);
                    //刷新群资料信息
                    List<Long> groupIds = new LinkedList<>();
                    groupIds.add(groupId);
                    // A one-element list, so the refresh fetches only the group just joined.
                    ApiBase getGroupInfoApi = new GetGroupInfoApi(groupIds, "profile");
                    AppFacade.getInstance().getApiQueue().enqueue(getGroupInfoApi);
                }
            }
        }
    }

    public boolean isSuccess() {
        return this.success;
    }

    public long getGroupId() {
        return this.groupId;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_JOIN_GROUP;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolJoinGroupResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                // A new request object is built each time this callback runs; the unqualified
                // request is the context's own field.
                ProtocolJoinGroupReq req = new ProtocolJoinGroupReq();
                req.groupId = ApiJoinGroup.this.groupId;
                request = req;
                return true;
            }
        };

        context.path = "/Group/JoinGroup/";
        return true;
    }
}
