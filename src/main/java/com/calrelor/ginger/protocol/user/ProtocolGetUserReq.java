/*
 * Request payload sending the ids string under the user_id key. The field is a string, not a
 * number.
 */
package com.calrelor.ginger.protocol.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolGetUserReq extends NetworkContext.BaseReq {

    @JsonProperty("user_id")
    public String ids;
}
