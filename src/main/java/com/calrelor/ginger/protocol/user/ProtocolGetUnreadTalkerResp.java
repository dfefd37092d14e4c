/*
 * Response payload listing unread targets, read from the unread_targets JSON key.
 */
package com.calrelor.ginger.protocol.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProtocolGetUnreadTalkerResp {

    @JsonProperty("unread_targets")
    public List<ProtocolGetUnreadTalkerItem> unreadTalkers;
}
