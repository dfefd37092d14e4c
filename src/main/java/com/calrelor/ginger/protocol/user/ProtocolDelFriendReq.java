/*
 * Request payload naming one user by id, sent under the user_id key.
 */
package com.calrelor.ginger.protocol.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolDelFriendReq extends NetworkContext.BaseReq {

    @JsonProperty("user_id")
    public long userId;
}
