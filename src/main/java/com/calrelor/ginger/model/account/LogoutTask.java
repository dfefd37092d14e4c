/*
 * Sends an authenticated logout request with no body fields of its own and records whether the
 * server confirmed it. loggedOut changes only on a reply with no error and a decoded body. A null
 * result keeps the earlier value.
 */
package com.calrelor.ginger.model.account;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.account.ProtocolLogoutResp;

public class LogoutTask extends ApiBase {

    /**
     * Starts false, so a failed or undecoded reply reads as not logged out.
     */
    private boolean loggedOut = false;

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_LOGOUT;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                // Unlike the account tasks, no request body is assigned here.
                return true;
            }

            @Override
            public Class<?> getRespClass() {
                return ProtocolLogoutResp.class;
            }
        };
        context.path = "/User/LogOut";
        return true;
    }

    public boolean isLoggedOut() {
        return loggedOut;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(logTag, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode +
                "  resp null?" + (null == context.response));
        if (errorType == 0
                && errorCode == 0
                && null != context.response
                && null != context.response.respData) {
            ProtocolLogoutResp resp = (ProtocolLogoutResp) context.response.respData;
            if (resp.result != null) {
                this.loggedOut = resp.result.booleanValue();
            }
        }
    }
}
