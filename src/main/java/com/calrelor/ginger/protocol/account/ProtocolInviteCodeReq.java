/*
 * Invite-code check request whose inviteCode field Jackson writes under the key invit_code.
 */
package com.calrelor.ginger.protocol.account;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolInviteCodeReq extends NetworkContext.BaseReq {

    @JsonProperty("invit_code")
    public String inviteCode;
}
