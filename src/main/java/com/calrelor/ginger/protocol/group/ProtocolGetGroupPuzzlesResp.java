/*
 * A response describing a group's puzzle cover, with its ids, texts, image URLs and status codes,
 * plus the list of its puzzles.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProtocolGetGroupPuzzlesResp {
    @JsonProperty("cover_id")
    public Long coverId;

    /**
     * The field name drops the cover prefix; the JSON key is still cover_gif_id.
     */
    @JsonProperty("cover_gif_id")
    public Long gifId;

    /**
     * An Integer, while the other cover ids are Long.
     */
    @JsonProperty("cover_gif_item_id")
    public Integer gifItemId;

    /**
     * has_played and is_new arrive as Integers, not booleans, so callers compare numbers;
     * ProtocolPickGroupPuzzleResp reads its is_new as a Boolean.
     */
    @JsonProperty("has_played")
    public Integer hasPlayed;

    @JsonProperty("cover_story")
    public String coverStory;

    @JsonProperty("cover_intro")
    public String coverIntro;

    /**
     * A boxed Integer, so an absent state_code reads as null rather than 0.
     */
    @JsonProperty("state_code")
    public Integer stateCode;

    @JsonProperty("cover_rule")
    public String coverRule;

    @JsonProperty("cover_story_album")
    public String coverStoryAlbum;

    @JsonProperty("cover_front_url")
    public String coverFrontUrl;

    @JsonProperty("cover_background_url")
    public String coverBackgroundUrl;

    @JsonProperty("is_new")
    public Integer isNew;

    /**
     * It has no JsonProperty, so the key is puzzles; each entry maps to ProtocolPuzzleInfo.
     */
    public List<ProtocolPuzzleInfo> puzzles;
}
