/*
 * Asks the server for the ids of the groups a given user has joined, and collects them into a list
 * that getGroupIds returns after onResult has run. The request is attached to the network context
 * inside isAuthRequired.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolGetJoinGroupIdsReq;
import com.calrelor.ginger.protocol.group.ProtocolGetJoinGroupIdsResp;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class ApiGetJoinGroupIds extends ApiBase {

    private static final String TAG = "Ginger.ApiGetJoinGroupIds";

    /**
     * Filled with addAll, so a reply's ids are appended in order; the list stays empty after a
     * failed call or a null id list.
     */
    private List<Long> groupIds = new LinkedList<>();
    private long userId;
    private ProtocolGetJoinGroupIdsReq request = new ProtocolGetJoinGroupIdsReq();

    public ApiGetJoinGroupIds(long userId) {
        this.userId = userId;
        this.request.userId = this.userId;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_GET_JOIN_GROUP_IDS;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public List<Long> getGroupIds() {
        return groupIds;
    }

    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolGetJoinGroupIdsResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                // The unqualified request here is the context's own field, which shadows the outer
                // one, so this line attaches the outer request to the context.
                request = ApiGetJoinGroupIds.this.request;
                return true;
            }
        };
        this.context.path = "/Group/GetUserGroupIds/";
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode + "  resp null?" + (context.response == null));
        if (errorType == 0 && errorCode == 0
                && context.response != null && context.response.respData != null) {
            ProtocolGetJoinGroupIdsResp resp = (ProtocolGetJoinGroupIdsResp) context.response.respData;
            if (resp.groupIds != null) {
                groupIds.addAll(resp.groupIds);
            }
        }
    }
}
