/*
 * A request that asks for a group's puzzles, keyed by a boxed group id.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolGetGroupPuzzlesReq extends NetworkContext.BaseReq {
    /**
     * Serialized as group_id, and null if not set.
     */
    @JsonProperty("group_id")
    public Long groupId;
}
