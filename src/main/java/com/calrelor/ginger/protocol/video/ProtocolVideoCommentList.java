/*
 * Comments for one video, as one entry of the get-comments response; comments has no rename, so
 * its key is "comments".
 */
package com.calrelor.ginger.protocol.video;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProtocolVideoCommentList {
    @JsonProperty("video_id")
    public long videoId;
    public List<ProtocolVideoComment> comments;
}
