/*
 * Account response body; Jackson reads the user_info JSON object into userInfo.
 */
package com.calrelor.ginger.protocol.account;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.protocol.user.ProtocolUserInfo;

public class ProtocolAccountResp {

    @JsonProperty("user_info")
    public ProtocolUserInfo userInfo;
}
