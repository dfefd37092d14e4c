/*
 * Response payload listing user records, read from the user_info JSON key.
 */
package com.calrelor.ginger.protocol.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProtocolGetUserResp {

    @JsonProperty("user_info")
    public List<ProtocolUserInfo> userInfos;
}
