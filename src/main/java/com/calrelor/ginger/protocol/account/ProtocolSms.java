/*
 * SMS request with phone, type, action and a checkCode written as check_code; type and action are
 * free strings.
 */
package com.calrelor.ginger.protocol.account;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolSms extends NetworkContext.BaseReq {

    public String phone;
    public String type;
    public String action;
    @JsonProperty("check_code")
    public String checkCode;
}
