/*
 * A request for a group's members, keyed by group id and a last-modify timestamp.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolGetGroupMembersReq extends NetworkContext.BaseReq {
    @JsonProperty("group_id")
    public long groupId;
    /**
     * A primitive long, so it is sent as 0 unless the caller sets it.
     */
    @JsonProperty("last_modify_time")
    public long lastModifyTime;

    /**
     * The explicit no-argument constructor leaves both fields at 0 for the caller to fill.
     */
    public ProtocolGetGroupMembersReq() {
    }
}
