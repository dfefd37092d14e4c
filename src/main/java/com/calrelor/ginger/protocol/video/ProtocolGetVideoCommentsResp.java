/*
 * Response grouping the returned comments per video, read from the "video_comments" key; the list
 * stays null until it is set or deserialized.
 */
package com.calrelor.ginger.protocol.video;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProtocolGetVideoCommentsResp {
    @JsonProperty("video_comments")
    public List<ProtocolVideoCommentList> commentsList;
}
