/*
 * A request with the same two ids as the puzzle start, used to unlock a GIF.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolUnlockGifReq extends NetworkContext.BaseReq {
    /**
     * Both ids are boxed Longs, serialized as group_id and cover_id.
     */
    @JsonProperty("group_id")
    public Long groupId;
    @JsonProperty("cover_id")
    public Long coverId;
}
