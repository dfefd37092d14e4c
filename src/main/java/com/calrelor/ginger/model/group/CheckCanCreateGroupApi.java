/*
 * Asks the server whether the logged-in user may create a group and keeps the answer on the
 * instance. validate builds an authenticated network context with no request body, and its reply
 * is decoded as ProtocolCheckCanCreateGroupResp. onResult then copies the result flag and the
 * wording into the fields that getResult and getWording read.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolCheckCanCreateGroupResp;
import com.calrelor.ginger.util.LogUtils;

public class CheckCanCreateGroupApi extends ApiBase {

    /**
     * Stays false, and wording stays null, until a successful reply with a body arrives, so a
     * failed call reads the same as a negative answer.
     */
    private boolean result;

    public boolean getResult() {
        return result;
    }

    private String wording;

    public String getWording() {
        return wording;
    }

    @Override
    protected boolean validate() {
        // The anonymous context only names the response class and marks the call as needing
        // authentication; no request object is attached.
        context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolCheckCanCreateGroupResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                return true;
            }

        };
        context.path = "/Group/CheckCanCreateGroup/";
        context.requestType = 1;
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode
                + "  resp null?" + (context.response == null));
        // Both error values must be zero; any network or server error skips the copy and leaves
        // the previous values in place.
        if (errorType == 0 && errorCode == 0) {
            if (context.response != null && context.response.respData != null) {
                ProtocolCheckCanCreateGroupResp resp = (ProtocolCheckCanCreateGroupResp) context.response.respData;
                LogUtils.debug(TAG, "result %s", resp.result);
                LogUtils.debug(TAG, "wording %s", resp.wording);
                this.result = resp.result;
                this.wording = resp.wording;
            }
        }
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_CHECK_CAN_CREATE_GROUP;
    }

    private static final String TAG = "Ginger.ApiCheckCanCreateGroup";
}
