/*
 * Response payload with a user record under user_info, a result flag and a reason string.
 */
package com.calrelor.ginger.protocol.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolSetUserInfoResp {

    @JsonProperty("user_info")
    public ProtocolUserInfo userInfo;

    public boolean result;

    public String reason;
}
