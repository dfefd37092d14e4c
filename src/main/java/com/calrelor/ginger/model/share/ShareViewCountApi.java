/*
 * Fetches a share view count and its description from the server. validate builds a fresh
 * NetworkContext that requires authentication, names ProtocolShareViewCountResp as the response
 * class and sets the path and a JSON request body. onResult copies the decoded values into fields
 * that the getters return. Until a successful result arrives, getViewCount returns 0 and
 * getDescription returns null.
 */
package com.calrelor.ginger.model.share;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.whatsnew.ProtocolShareViewCountResp;
import com.calrelor.ginger.util.LogUtils;

public class ShareViewCountApi extends ApiBase {
    private static final String LOG_TAG = "Ginger.ApiShareViewCount";
    private int viewCount;
    private String description;

    public int getViewCount(){
        return viewCount;
    }

    public String getDescription(){
        return description;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_SHARE_VIEW_COUNT;
    }

    @Override
    protected boolean validate() {
        // The context is created here, so each validate call replaces any earlier one;
        // NetworkContext's constructor calls getRespClass, which fixes respClass at creation.
        context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                return true;
            }
            @Override
            public Class<?> getRespClass() {
                return ProtocolShareViewCountResp.class;
            }
        };
        context.path = "/TempUser/share_view_count_app/";
        // Type 1 makes RestApiEngine send Content-Type application/json.
        context.requestType = 1;
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(LOG_TAG, "onNetworkResp errorType:" + errorType
                + "  errorCode:" + errorCode + "  resp null?" + (context.response == null));
        // Fields change only when both the transport and the server codes are zero and a decoded
        // body exists; otherwise earlier values stay.
        if(errorType == 0
                && errorCode == 0){
            if(context.response != null && context.response.respData != null){
                ProtocolShareViewCountResp resp = (ProtocolShareViewCountResp)context.response.respData;
                LogUtils.debug(LOG_TAG, "viewCount %s", resp.viewCount);
                LogUtils.debug(LOG_TAG, "description %s", resp.description);
                viewCount = resp.viewCount;
                description = resp.description;
            }
        }
    }
}
