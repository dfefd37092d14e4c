/*
 * A request that updates a group's welcome text, intro and permission.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolUpdateGroupReq extends NetworkContext.BaseReq {
    @JsonProperty("group_id")
    public Long groupId;
    /**
     * welcome, intro and permission use their field names as keys; unset ones go out as null.
     */
    public String welcome;
    public String intro;
    public Integer permission;
}
