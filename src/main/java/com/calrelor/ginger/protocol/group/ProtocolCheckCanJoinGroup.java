/*
 * A request that adds a boxed group id to NetworkContext.BaseReq; with no rename, the JSON key is
 * groupId.
 */
package com.calrelor.ginger.protocol.group;

import com.calrelor.ginger.network.NetworkContext;

public class ProtocolCheckCanJoinGroup extends NetworkContext.BaseReq {
    public Long groupId;
}
