/*
 * Request payload giving a target, its type and the thumbnail and video dimensions. Thumbnail size
 * travels under the short keys t_h and t_w. These int fields default to 0 when not set.
 */
package com.calrelor.ginger.protocol.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolSendVideoReq extends NetworkContext.BaseReq {

    public long target;
    @JsonProperty("target_type")
    public String targetType;
    @JsonProperty("t_h")
    public int thumbHeight;
    @JsonProperty("t_w")
    public int thumbWidth;
    @JsonProperty("video_width")
    public int videoWidth;
    @JsonProperty("video_height")
    public int videoHeight;
}
