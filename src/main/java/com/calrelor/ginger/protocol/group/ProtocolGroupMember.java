/*
 * One member row of a group, with its ids, modify time, state, member type and an op string.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolGroupMember {
    @JsonProperty("user_id")
    public long userId;
    @JsonProperty("group_id")
    public long groupId;
    @JsonProperty("modify_time")
    public long modifyTime;
    /**
     * state, memberType and op carry no rename, so they use their field names as keys.
     */
    public String state;
    public int memberType;
    public String op;
}
