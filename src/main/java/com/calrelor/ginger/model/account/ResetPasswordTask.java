/*
 * Requests a password reset for a phone, using an SMS token and the new password. The action field
 * carries the same string as the task's request type.
 */
package com.calrelor.ginger.model.account;

import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.account.ProtocolResetPwdReq;

public class ResetPasswordTask extends AccountTask {

    private ProtocolResetPwdReq resetReq = new ProtocolResetPwdReq();

    public ResetPasswordTask(String phone, String smsToken, String pass) {
        super(RESET_PASS_TYPE);
        resetReq.action = RESET_PASS_TYPE;
        resetReq.password = pass;
        resetReq.phone = phone;
        resetReq.smsCode = smsToken;
    }

    public String getPhone() {
        return resetReq.phone;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {

    }

    @Override
    protected NetworkContext.BaseReq createRequest() {
        return resetReq;
    }
}
