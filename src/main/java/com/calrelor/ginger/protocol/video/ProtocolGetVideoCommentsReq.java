/*
 * Request listing the videos to fetch comments for, each paired with a create_time; the list
 * starts empty so callers can append to it directly.
 */
package com.calrelor.ginger.protocol.video;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

import java.util.LinkedList;
import java.util.List;

public class ProtocolGetVideoCommentsReq extends NetworkContext.BaseReq {
    @JsonProperty("video_list")
    public List<ProtocolVideoCommentCheck> videoList = new LinkedList<>();
}
