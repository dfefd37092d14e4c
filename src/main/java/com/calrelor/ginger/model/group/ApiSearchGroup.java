/*
 * Searches groups by key and page number and keeps the whole reply. hasMore and getList read from
 * that reply. Before a successful reply, hasMore returns true and getList returns null.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolSearchGroup;
import com.calrelor.ginger.protocol.group.ProtocolSearchGroupReq;
import com.calrelor.ginger.protocol.group.ProtocolSearchGroupResp;
import com.calrelor.ginger.util.LogUtils;

import java.util.List;

public class ApiSearchGroup extends ApiBase {

    private static final String TAG = "Ginger.ApiSearchGroup";

    private ProtocolSearchGroupReq request = new ProtocolSearchGroupReq();
    /**
     * Null until a successful reply; a later failed call leaves an earlier reply in place.
     */
    private ProtocolSearchGroupResp response;

    public ApiSearchGroup(String key, int page) {
        this.request.key = key;
        this.request.page = page;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_SEARCH_GROUP;
    }

    public boolean hasMore() {
        // Reports true while no reply is held, including after a failed call.
        return null == this.response ? true : response.hasMore;
    }

    public List<ProtocolSearchGroup> getList() {
        // Returns null, not an empty list, when no reply is held.
        return null == this.response ? null : response.list;
    }


    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolSearchGroupResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                // The unqualified request is the context's own field, which shadows the outer one.
                request = ApiSearchGroup.this.request;
                return true;
            }
        };

        this.context.path = "/Search/group/";
        // This is the only request in this package that sets requestType.
        this.context.requestType = 1;
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode + "  resp null?" + (context.response == null));
        if (errorType == 0 && errorCode == 0
                && context.response != null && context.response.respData != null) {
            this.response = (ProtocolSearchGroupResp) context.response.respData;
        }
    }
}
