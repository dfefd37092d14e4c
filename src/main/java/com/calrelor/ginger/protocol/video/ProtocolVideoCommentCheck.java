/*
 * Pairs a video id with a create_time, as one entry of the video_list in
 * ProtocolGetVideoCommentsReq.
 */
package com.calrelor.ginger.protocol.video;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolVideoCommentCheck {
    @JsonProperty("video_id")
    public long videoId;
    @JsonProperty("create_time")
    public long createTime;
}
