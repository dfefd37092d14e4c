/*
 * Fetches details for a list of groups and saves them locally through GroupHelper. The ids and an
 * op type come from the two-argument constructor; after the no-argument constructor, only ids can
 * be given, through setGroupIds. The ids must be set before the context asks about authentication,
 * because that is when the request is built. onResult keeps the decoded response for getResponse
 * and saves any group infos it contains.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolGetGroupReq;
import com.calrelor.ginger.protocol.group.ProtocolGetGroupResp;
import com.calrelor.ginger.util.LogUtils;

import java.util.List;

public class GetGroupInfoApi extends ApiBase {

    private List<Long> groupIds;

    private String opType;

    /**
     * Null until a successful reply with a body arrives; an error leaves it null, so getResponse
     * then returns null.
     */
    private ProtocolGetGroupResp response;

    /**
     * Leaves opType null, and setGroupIds is the only way to supply ids afterwards.
     */
    public GetGroupInfoApi() {
    }

    /**
     * Takes effect only if called before the context builds the request in isAuthRequired.
     */
    public void setGroupIds(List<Long> groupIds){
        this.groupIds = groupIds;
    }

    public GetGroupInfoApi(List<Long> groupIds, String opType) {
        this.opType = opType;
        this.groupIds = groupIds;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_GET_GROUP_INFO;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolGetGroupResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                // With a null or empty id list, this returns false instead of true and attaches no
                // request.
                if (groupIds == null || groupIds.size() == 0) {
                    return false;
                } else {
                    ProtocolGetGroupReq req = new ProtocolGetGroupReq();
                    // Every id of the list is sent, comma-joined.
                    req.groupId = GroupHelper.joinIds(groupIds);
                    req.opType = opType;
                    request = req;
                }
                return true;
            }

        };
        context.path = "/Group/GetInfo/";
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(logTag, "onNetworkResp errorType:" + errorType + " errorCode:" + errorCode
                + " resp null?" + (context.response == null));
        if (errorType == 0 && errorCode == 0) {
            if (context.response != null
                    && context.response.respData != null) {
                response = (ProtocolGetGroupResp) context.response.respData;
                // The response is kept even when its list is empty, but saving happens only for a
                // non-empty list, with false as the second argument.
                if (response.groupInfos != null && response.groupInfos.size() != 0) {
                    GroupHelper.saveGroupInfos(response.groupInfos, false);
                }
            }
        }
    }

    public ProtocolGetGroupResp getResponse(){
        return response;
    }

}
