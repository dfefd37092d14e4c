/*
 * Decoded payload of a new-message push: target kind, sender and target ids.
 */
package com.calrelor.ginger.model.push;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PushDataNewMessage {
    @JsonProperty("target_type")
    public String targetType;
    public long sender;
    public long target;
}
