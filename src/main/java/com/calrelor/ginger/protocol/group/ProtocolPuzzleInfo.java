/*
 * One puzzle of a cover: its index, intro, image URLs, selecting user and timestamps.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolPuzzleInfo {
    /**
     * index and intro use their field names as keys.
     */
    public Integer index;
    public String intro;

    @JsonProperty("front_url")
    public String frontUrl;

    /**
     * The key back_url fills backgroundUrl.
     */
    @JsonProperty("back_url")
    public String backgroundUrl;

    @JsonProperty("select_user_id")
    public Long selectUserId;

    /**
     * Timestamps are boxed Longs here, so they can be null, unlike the primitive times in
     * ProtocolGroupInfo.
     */
    @JsonProperty("create_time")
    public Long createTime;

    @JsonProperty("modify_time")
    public Long modifyTime;
}
