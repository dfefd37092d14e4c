/*
 * Shared base for the account requests sent to one path: register, login and password reset. A
 * subclass passes its request type and supplies the body through createRequest. validate installs
 * a network context that decodes replies as ProtocolAccountResp. The body is fetched when the
 * network layer calls isAuthRequired, so it reflects the subclass fields at that moment.
 */
package com.calrelor.ginger.model.account;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.account.ProtocolAccountResp;

public abstract class AccountTask extends ApiBase {

    protected final String TAG = "Ginger." + getClass().getName();

    /**
     * requestType is compared to these with equals, so a null type passed to the constructor would
     * fail in the is* checks.
     */
    protected static final String REG_TYPE = "reg";
    protected static final String LOGIN_TYPE = "login";
    protected static final String RESET_PASS_TYPE = "reset_pass";

    private String requestType;

    public AccountTask(String requestType) {
        this.requestType = requestType;
    }

    public boolean isLogin() {
        return this.requestType.equals(LOGIN_TYPE);
    }

    public boolean isReg() {
        return this.requestType.equals(REG_TYPE);
    }

    public boolean isResetPass() {
        return this.requestType.equals(RESET_PASS_TYPE);
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_ACCOUNT;
    }

    protected abstract NetworkContext.BaseReq createRequest();

    @Override
    protected boolean validate() {
        context = new NetworkContext() {

            @Override
            public Class<?> getRespClass() {
                return ProtocolAccountResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                request = createRequest();
                return true;
            }

        };
        context.path = "/TempUser/Account";
        return true;
    }

}
