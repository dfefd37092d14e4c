/*
 * Sends or checks an SMS code for a phone. action chooses between sending and checking, and type
 * names the flow. All four fields go into a ProtocolSms body that is built when the network layer
 * calls isAuthRequired. Replies to either action are decoded as ProtocolCheckSmsResp. verified is
 * set only by a check whose reply has no error and a decoded body.
 */
package com.calrelor.ginger.model.account;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.account.ProtocolCheckSmsResp;
import com.calrelor.ginger.protocol.account.ProtocolSms;

public class SmsCodeTask extends ApiBase {

    /**
     * Values for action; onResult compares them with equals, so case matters.
     */
    public static final String SEND = "send";
    public static final String CHECK = "check";

    /**
     * Values for type, passed to the server unchanged.
     */
    public static final String REG = "reg";
    public static final String LOGIN = "login";
    public static final String RESET_PASS = "reset_pass";

    private String checkCode;
    private String action;
    private String phone;
    private String type;

    /**
     * Stays false after SEND and after any failed check.
     */
    private boolean verified = false;

    public SmsCodeTask(String action, String phone, String type, String code) {
        this.action = action;
        this.phone = phone;
        this.type = type;
        this.checkCode = code;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        if (CHECK.equals(this.action)
                && errorCode == 0
                && errorType == 0
                && context.response != null && context.response.respData != null) {
            ProtocolCheckSmsResp resp = (ProtocolCheckSmsResp) context.response.respData;
            // A null result counts as false.
            this.verified = resp.result == null ? false : resp.result.booleanValue();
        }
    }

    public boolean isVerified() {
        return verified;
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_SMS_CODE;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolCheckSmsResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                ProtocolSms smsCode = new ProtocolSms();
                smsCode.action = action;
                smsCode.checkCode = checkCode;
                smsCode.phone = phone;
                smsCode.type = type;
                request = smsCode;
                return true;
            }
        };
        context.path = "/TempUser/SMSCode";
        return true;
    }
}
