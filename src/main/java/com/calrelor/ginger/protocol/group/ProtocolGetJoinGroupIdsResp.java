/*
 * A response listing the joined group ids as boxed Longs.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProtocolGetJoinGroupIdsResp {
    /**
     * Null when group_ids is missing.
     */
    @JsonProperty("group_ids")
    public List<Long> groupIds;

}
