/*
 * Asks the server whether the user can join one group and records the answer in the local
 * group-extra store rather than on the instance. The constructor puts the group id into the
 * request, and validate attaches that request inside isAuthRequired. Because the response class is
 * plain Object, onResult decides only from the error values. It then reads or creates the stored
 * GroupExtraInfo row for the group, sets its canJoin flag and writes it back.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.dao.GroupExtraInfo;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolCheckCanJoinGroup;
import com.calrelor.ginger.util.LogUtils;

public class CheckCanJoinGroupApi extends ApiBase {

    /**
     * Holds only the group id; the anonymous context shares it, and onResult reads it again to
     * find the stored row.
     */
    private ProtocolCheckCanJoinGroup request = new ProtocolCheckCanJoinGroup();

    public CheckCanJoinGroupApi(long groupId) {
        request.groupId = groupId;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return Object.class;
            }

            @Override
            public boolean isAuthRequired() {
                // Qualified with the outer class because the context has its own request field,
                // which this line fills.
                this.request = CheckCanJoinGroupApi.this.request;
                return true;
            }
        };
        context.path = "/Group/CheckCanJoinGroup/";
        context.requestType = 1;
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode
                + "  resp null?" + (context.response == null));
        GroupExtraInfo groupExtraInfo = AppFacade.getInstance().getGroupExtraStore().getGroupExtraInfo(request.groupId);
        // A missing row gets defaults: card message update time 0 and canJoin true, so the row is
        // joinable unless the error branch below changes it.
        if(groupExtraInfo == null){
            groupExtraInfo = new GroupExtraInfo();
            groupExtraInfo.setCardMsgUpdateTime(0L);
            groupExtraInfo.setGroupId(request.groupId);
            groupExtraInfo.setCanJoin(true);
        }
        // Only a nonzero error type with code 7300 or 7301 marks the group as not joinable; any
        // other error keeps the flag the row already had, so a stored false stays false.
        if(errorType != 0 && (errorCode == 7301 || errorCode == 7300)){
            groupExtraInfo.setCanJoin(false);
        }
        else if (errorType == 0 && errorCode == 0) {
            groupExtraInfo.setCanJoin(true);
        }
        // Written back on every outcome, including errors, so the first call for a group always
        // creates its row.
        AppFacade.getInstance().getGroupExtraStore().insertOrUpdate(groupExtraInfo);
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_CHECK_CAN_JOIN_GROUP;
    }

    private static final String TAG = "Ginger.ApiCheckCanJoinGroup";
}
