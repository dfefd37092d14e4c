/*
 * Request payload naming the target and target type for an image send, with targetType written as
 * target_type.
 */
package com.calrelor.ginger.protocol.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolSendImgReq extends NetworkContext.BaseReq {

    public long target;
    @JsonProperty("target_type")
    public String targetType;
}
