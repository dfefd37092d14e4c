/*
 * Request payload naming a user by id under user_id, together with a words text.
 */
package com.calrelor.ginger.protocol.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolMakeFriendReq extends NetworkContext.BaseReq {

    @JsonProperty("user_id")
    public long userId;

    public String words;

}
