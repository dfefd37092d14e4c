/*
 * Holds the decoded contents of a message's JSON data string, with short keys such as "c" for
 * content and "s" for talker mapped by the JsonProperty annotations. MessageLogic serializes one
 * of these into a Message's data field, and fromJson turns such a string back into an object.
 * Fields for text, image, thumbnail, video, gif and puzzle content sit side by side, so any given
 * message fills only some of them and leaves the rest at zero or null.
 */
package com.calrelor.ginger.model.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calrelor.ginger.util.LogUtils;

public class MessageData {

    private static final String TAG = "Ginger.MessageData";

    @JsonProperty("c")
    public String content;

    @JsonProperty("s")
    public long talker;

    @JsonProperty("i_u")
    public String imageUrl;
    
    @JsonProperty("i_w")
    public int imageWidth;

    @JsonProperty("i_h")
    public int imageHeight;

    @JsonProperty("t_u")
    public String thumbUrl;

    @JsonProperty("t_w")
    public int thumbWidth;

    @JsonProperty("t_h")
    public int thumbHeight;

    @JsonProperty("v_u")
    public String videoUrl;

    @JsonProperty("v_l")
    public long videoLength;

    @JsonProperty("video_local_id")
    public long videoLocalId;

    @JsonProperty("v_id")
    public long videoId;
    
    @JsonProperty("v_w")
    public int videoWidth;

    @JsonProperty("v_h")
    public int videoHeight;

    @JsonProperty("v_f_s")
    public long videoFileSize;

    /**
     * Boxed, unlike the other numeric fields, so an absent gif group id stays null instead of
     * becoming 0.
     */
    @JsonProperty("gif_gid")
    public Long gifGid;

    @JsonProperty("gif_iid")
    public int gifIid;
    
    @JsonProperty("gif_w")
    public int gifWidth;

    @JsonProperty("gif_h")
    public int gifHeight;
    
    @JsonProperty("gif_url")
    public String gifUrl;

    @JsonProperty("puzzle_state")
    public String puzzleState;

    /**
     * Has no JsonProperty annotation, so Jackson reads and writes it under the plain key
     * "payload".
     */
    public String payload;

    /**
     * Any exception from readValue is logged and swallowed, so callers always get an object back
     * and must cope with empty fields rather than a thrown error.
     */
    public static MessageData fromJson(ObjectMapper objectMapper, String data) {
        MessageData messageData = null;
        try {
            messageData = objectMapper.readValue(data, MessageData.class);
        } catch (Exception e) {
            LogUtils.error(TAG, "parseFromJSON fail, %s", e.getMessage());
        }

        // readValue returns null for the JSON literal null, so both that input and a failed parse
        // yield a fresh MessageData with default values.
        return messageData != null ? messageData : new MessageData();
    }
}
