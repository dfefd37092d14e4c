/*
 * A request that starts a puzzle game for a group and a cover.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolStartPuzzleGameReq extends NetworkContext.BaseReq {
    /**
     * Boxed ids are sent as group_id and cover_id, and null if unset.
     */
    @JsonProperty("group_id")
    public Long groupId;
    @JsonProperty("cover_id")
    public Long coverId;
}
