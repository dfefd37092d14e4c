/*
 * Request payload for a sticker message: target, type and content plus the sticker's image URL,
 * height, width, group id and item id. The Java names differ from the gif_-prefixed JSON keys, so
 * renaming a field leaves the wire format unchanged.
 */
package com.calrelor.ginger.protocol.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolSendStickerMsgReq extends NetworkContext.BaseReq {

    public long target;
    @JsonProperty("target_type")
    public String targetType;
    public String content;
    @JsonProperty("gif_url")
    public String emojiUrl;
    /**
     * Size and id fields are boxed, so they stay null unless set.
     */
    @JsonProperty("gif_h")
    public Integer emojiHeight;
    @JsonProperty("gif_w")
    public Integer emojiWidth;
    @JsonProperty("gif_gid")
    public Long stickerGroupId;
    @JsonProperty("gif_iid")
    public Integer stickerItemId;
}
