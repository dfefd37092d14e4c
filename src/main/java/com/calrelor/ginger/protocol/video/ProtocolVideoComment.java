/*
 * One video comment: its id, video, creation time, x/y position, text, show time and author, with
 * Jackson renaming commentId to "id" and the other multiword fields to snake_case.
 */
package com.calrelor.ginger.protocol.video;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolVideoComment {
    @JsonProperty("id")
    public long commentId;
    @JsonProperty("video_id")
    public long videoId;
    @JsonProperty("create_time")
    public long createTime;
    public float x;
    public float y;
    public String content;
    @JsonProperty("show_time")
    public long showTime;
    @JsonProperty("user_id")
    public long userId;
}
