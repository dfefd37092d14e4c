/*
 * Fetches profiles for a list of user ids from the server and saves each returned profile to the
 * user store without marking it as a friend. The request is created inside isAuthRequired, with
 * the ids joined into one comma-separated string. ContactService queues it when a user is missing
 * from the store.
 */
package com.calrelor.ginger.model.contact;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.user.ProtocolGetUserReq;
import com.calrelor.ginger.protocol.user.ProtocolGetUserResp;
import com.calrelor.ginger.protocol.user.ProtocolUserInfo;
import com.calrelor.ginger.util.LogUtils;

import java.util.List;

public class GetUserInfo extends ApiBase {

    private List<Long> userIds;

    public GetUserInfo(List<Long> userIds) {
        this.userIds = userIds;
    }

    @Override
    public void onResult(NetworkContext context, int errorType,
            int errorCode) {
        LogUtils.debug(
                logTag,
                "onNetworkResp errorType:" + errorType + "  errorCode:"
                        + errorCode + "  resp null?"
                        + (context.response == null));
        if (errorType == 0
                && errorCode == 0
                && context.response != null
                && context.response.respData != null) {
            ProtocolGetUserResp resp = (ProtocolGetUserResp) context.response.respData;
            // An empty or missing list ends processing after logging, so nothing is saved.
            if ((resp.userInfos == null) || (resp.userInfos.size() == 0)) {
                LogUtils.debug(
                        logTag,
                        "onNetworkResp no data return");
                return;
            }
            // A null profile or one with id 0 is skipped by saveUserInfo.
            for (ProtocolUserInfo userInfo : resp.userInfos) {
                UserLogic.saveUserInfo(userInfo);
            }
        }
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_GET_USER_INFO;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {

            @Override
            public Class<?> getRespClass() {
                return ProtocolGetUserResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                // With a null or empty id list it returns false and sets no request.
                if (userIds == null || userIds.size() == 0) {
                    return false;
                }
                ProtocolGetUserReq req = new ProtocolGetUserReq();
                // For example, ids [7, 42] become "7,42"; see UserLogic.joinIds.
                req.ids = UserLogic.joinIds(userIds);
                request = req;
                return true;
            }
        };
        context.path = "/User/GetInfo/";
        return true;
    }

}
