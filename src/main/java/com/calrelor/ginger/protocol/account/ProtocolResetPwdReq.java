/*
 * Password reset request; Jackson sends smsCode under the key reset_pass_code and the other fields
 * under their own names.
 */
package com.calrelor.ginger.protocol.account;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

// 修改密码
public class ProtocolResetPwdReq extends NetworkContext.BaseReq {

    public String phone;
    public String password;
    @JsonProperty("reset_pass_code")
    public String smsCode;
    public String action;
}
