/*
 * A request that joins a group by id.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolJoinGroupReq extends NetworkContext.BaseReq {
    /**
     * A primitive long, so it is sent as 0 if unset.
     */
    @JsonProperty("group_id")
    public long groupId;
}
