/*
 * A request for bottle groups that carries a boxed version value.
 */
package com.calrelor.ginger.protocol.group;

import com.calrelor.ginger.network.NetworkContext;

public class ProtocolPickBottleGroupReq extends NetworkContext.BaseReq {
    public Long version;
}
