/*
 * Request payload carrying text content for a target and target type, with targetType written
 * under the target_type key.
 */
package com.calrelor.ginger.protocol.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolSendMsgReq extends NetworkContext.BaseReq {

    public long target;
    @JsonProperty("target_type")
    public String targetType;
    public String content;
}
