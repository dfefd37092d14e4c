/*
 * A request that fetches group info by an operation type and a group id.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolGetGroupReq extends NetworkContext.BaseReq {

    /**
     * It has no rename, so the JSON key is opType, next to the snake_case group_id.
     */
    public String opType;
    /**
     * A String here, while other requests carry the group id as a number.
     */
    @JsonProperty("group_id")
    public String groupId;

    public ProtocolGetGroupReq() {
    }
}
