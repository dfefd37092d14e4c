/*
 * A response carrying the member list of a group.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProtocolGetGroupMemberResp {
    /**
     * Unlike the ads list, there is no initializer, so this stays null when group_members is
     * absent.
     */
    @JsonProperty("group_members")
    public List<ProtocolGroupMember> groupMembers;
}
