/*
 * A bottle list entry holding a group id, read from group_id, and a type string read from the type
 * key.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolBottleGroup {
    @JsonProperty("group_id")
    public Long groupId;

    public String type;
}
