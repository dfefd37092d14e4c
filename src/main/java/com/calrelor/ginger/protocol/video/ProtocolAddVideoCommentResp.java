/*
 * Response to an add-comment call, carrying the resulting comment under the "video_comment" key.
 */
package com.calrelor.ginger.protocol.video;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolAddVideoCommentResp {
    @JsonProperty("video_comment")
    public ProtocolVideoComment comment;
}
