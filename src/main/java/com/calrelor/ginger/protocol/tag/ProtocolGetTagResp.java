/*
 * Response payload listing tags, read from the tag_infos JSON key.
 */
package com.calrelor.ginger.protocol.tag;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProtocolGetTagResp {

    @JsonProperty("tag_infos")
    public List<ProtocolTag> tagList;
}
