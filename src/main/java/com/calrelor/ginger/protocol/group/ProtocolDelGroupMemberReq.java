/*
 * A request that names the user and group for a member removal.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolDelGroupMemberReq extends NetworkContext.BaseReq {
    /**
     * Both ids are primitive longs, so an unset id is sent as 0 rather than null.
     */
    @JsonProperty("user_id")
    public long userId;
    @JsonProperty("group_id")
    public long groupId;
}
