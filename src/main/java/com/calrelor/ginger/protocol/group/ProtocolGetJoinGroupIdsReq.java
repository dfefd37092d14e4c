/*
 * A request for the ids of the groups a user has joined.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolGetJoinGroupIdsReq extends NetworkContext.BaseReq {

    /**
     * A primitive long, so it is sent as 0 if unset.
     */
    @JsonProperty("user_id")
    public long userId;

}
