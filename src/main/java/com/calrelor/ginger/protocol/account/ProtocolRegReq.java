/*
 * Registration request: profile fields go out under their own names, birth as a long, while
 * pushId, invitCode and regCode go out as push_id, invit_code and reg_code.
 */
package com.calrelor.ginger.protocol.account;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolRegReq extends NetworkContext.BaseReq {

    public String action;
    @JsonProperty("push_id")
    public String pushId;

    public String phone;
    public String password;
    public String nickname;
    public long birth;
    public int sex;
    @JsonProperty("invit_code")
    public String invitCode;
    @JsonProperty("reg_code")
    public String regCode;
}
