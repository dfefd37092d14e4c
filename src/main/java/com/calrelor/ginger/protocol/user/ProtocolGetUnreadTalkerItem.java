/*
 * One unread target and its type, read from the target_type key.
 */
package com.calrelor.ginger.protocol.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolGetUnreadTalkerItem {

    public long target;
    @JsonProperty("target_type")
    public String targetTyep;
}
