/*
 * Request body for adding a comment to a video; Jackson maps videoId, showTime and userId to
 * snake_case keys, while x, y and content keep their field names.
 */
package com.calrelor.ginger.protocol.video;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolAddVideoCommentReq extends NetworkContext.BaseReq {
    @JsonProperty("video_id")
    public long videoId;
    public float x;
    public float y;
    public String content;
    @JsonProperty("show_time")
    public long showTime;
    @JsonProperty("user_id")
    public long userId;
}
