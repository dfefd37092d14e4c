/*
 * Asks the server whether an invite code is available and keeps the server's integer answer. The
 * request body is built when the network layer calls isAuthRequired. onResult copies resp.result
 * whenever a decoded reply exists, without looking at the error values.
 */
package com.calrelor.ginger.model.account;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.account.ProtocolInviteCodeReq;
import com.calrelor.ginger.protocol.account.ProtocolInviteCodeResp;

public class InviteCodeCheckTask extends ApiBase {

    private String inviteCode;
    private int result = -1; //-1:未知

    public InviteCodeCheckTask(String code) {
        this.inviteCode = code;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_CHECK_INVITE_CODE;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                // A null or empty code returns false and leaves request unset.
                if (null == inviteCode || inviteCode.length() == 0) return false;
                ProtocolInviteCodeReq req = new ProtocolInviteCodeReq();
                req.inviteCode = inviteCode;
                request = req;
                return true;
            }

            @Override
            public Class<?> getRespClass() {
                return ProtocolInviteCodeResp.class;
            }
        };
        context.path = "/TempUser/InvitCodeAvailable";
        return true;
    }

    /**
     * Stays -1 until a decoded reply arrives.
     */
    public int getResult() {
        return result;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        if (null != context.response && null != context.response.respData) {
            ProtocolInviteCodeResp resp = (ProtocolInviteCodeResp) context.response.respData;
            this.result = resp.result;
        }
    }
}
