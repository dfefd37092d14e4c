/*
 * Request payload carrying a single contact sync version number.
 */
package com.calrelor.ginger.protocol.user;

import com.calrelor.ginger.network.NetworkContext;

public class ProtocolSyncContactReq extends NetworkContext.BaseReq {

    public long version;
}
