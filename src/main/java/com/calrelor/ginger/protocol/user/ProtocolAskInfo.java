/*
 * Ask record between two users: operation, state, words, sender and recipient ids, and a nullable
 * modify time. The multi-word fields use snake_case JSON keys.
 */
package com.calrelor.ginger.protocol.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolAskInfo {

    public String op;
    public String state;
    public String words;

    @JsonProperty("from_user_id")
    public long fromUserId;
    @JsonProperty("to_user_id")
    public long toUserId;

    @JsonProperty("modify_time")
    public Long modifyTime;
}
