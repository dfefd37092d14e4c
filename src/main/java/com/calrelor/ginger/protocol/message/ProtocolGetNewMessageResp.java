/*
 * Response payload holding a list of protocol messages and a continuation flag.
 */
package com.calrelor.ginger.protocol.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProtocolGetNewMessageResp {

    public List<ProtocolMessage> messages;
    /**
     * The JSON key continue is a Java keyword, so the field takes another name and the annotation
     * keeps the wire key.
     */
    @JsonProperty("continue")
    public boolean isContinue;
}
