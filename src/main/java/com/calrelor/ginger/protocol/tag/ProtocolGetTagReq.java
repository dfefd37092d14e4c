/*
 * Request payload naming a tag kind and a last-modify time, sent as tag_kind and last_modify_time.
 * The time is held as a string, not a number.
 */
package com.calrelor.ginger.protocol.tag;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolGetTagReq extends NetworkContext.BaseReq {

    @JsonProperty("tag_kind")
    public String tagKind;
    @JsonProperty("last_modify_time")
    public String lastModifyTime;
}
