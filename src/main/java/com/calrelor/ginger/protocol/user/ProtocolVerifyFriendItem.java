/*
 * Pairs a user record read from user_info with ask details read from ask_info.
 */
package com.calrelor.ginger.protocol.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolVerifyFriendItem {

    @JsonProperty("user_info")
    public ProtocolUserInfo userInfo;
    @JsonProperty("ask_info")
    public ProtocolAskInfo askInfo;
}
