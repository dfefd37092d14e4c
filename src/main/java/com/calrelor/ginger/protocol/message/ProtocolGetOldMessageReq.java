/*
 * Request payload naming a target, its type, a result limit and the oldest message id already
 * held. Jackson writes targetType and oldestMessageId under snake_case keys.
 */
package com.calrelor.ginger.protocol.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolGetOldMessageReq extends NetworkContext.BaseReq {

    public long target;
    @JsonProperty("target_type")
    public String targetType;
    public int limit;
    @JsonProperty("oldest_message_id")
    public long oldestMessageId;
}
