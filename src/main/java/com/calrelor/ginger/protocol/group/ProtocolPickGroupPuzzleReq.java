/*
 * A request that picks a puzzle cover for a group.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolPickGroupPuzzleReq extends NetworkContext.BaseReq {

    /**
     * Both ids are boxed Longs serialized as cover_id and group_id, and null if unset.
     */
    @JsonProperty("cover_id")
    public Long coverId;

    @JsonProperty("group_id")
    public Long groupId;
}
