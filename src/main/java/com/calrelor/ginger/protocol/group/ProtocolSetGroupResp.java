/*
 * A response with a needReview flag and the group record from group_info.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolSetGroupResp {
    public Boolean needReview;

    /**
     * Null when group_info is absent.
     */
    @JsonProperty("group_info")
    public ProtocolGroupInfo groupInfo;
}
