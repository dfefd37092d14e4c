/*
 * A response to a puzzle pick with a new flag, a puzzle id and a cover id.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolPickGroupPuzzleResp {

    /**
     * A Boolean here, while ProtocolGetGroupPuzzlesResp reads is_new as an Integer.
     */
    @JsonProperty("is_new")
    public Boolean isNew;

    @JsonProperty("puzzle_id")
    public Integer puzzleId;

    /**
     * An Integer, while the request sends cover_id as a Long.
     */
    @JsonProperty("cover_id")
    public Integer coverId;
}
