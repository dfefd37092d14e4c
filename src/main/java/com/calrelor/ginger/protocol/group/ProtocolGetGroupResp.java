/*
 * A response that wraps a list of group info records.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProtocolGetGroupResp {

    /**
     * Null when the group_infos key is absent.
     */
    @JsonProperty("group_infos")
    public List<ProtocolGroupInfo> groupInfos;
}
