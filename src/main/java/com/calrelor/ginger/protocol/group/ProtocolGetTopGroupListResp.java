/*
 * A response with two id lists: recommended groups and general groups.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProtocolGetTopGroupListResp {

    @JsonProperty("recommended_groups")
    public List<Long> recommendedGroups;

    /**
     * Read from the key groups; both lists are null when their keys are absent.
     */
    public List<Long> groups;
}
