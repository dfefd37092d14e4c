/*
 * Login request; Jackson writes pushId and loginCode as push_id and login_code, while action and
 * phone keep their field names as keys.
 */
package com.calrelor.ginger.protocol.account;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolLoginReq extends NetworkContext.BaseReq {

    public String action;
    public String phone;
    @JsonProperty("push_id")
    public String pushId;
    @JsonProperty("password")
    public String password;

    // 登录专用文本信息
    @JsonProperty("login_code")
    public String loginCode;
}
