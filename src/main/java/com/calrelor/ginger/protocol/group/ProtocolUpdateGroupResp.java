/*
 * A response that returns the group record from the group_info key.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolUpdateGroupResp {
    @JsonProperty("group_info")
    public ProtocolGroupInfo groupInfo;
}
