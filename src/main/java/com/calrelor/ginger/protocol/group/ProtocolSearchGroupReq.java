/*
 * A search request with a page number and a key string.
 */
package com.calrelor.ginger.protocol.group;

import com.calrelor.ginger.network.NetworkContext;

public class ProtocolSearchGroupReq extends NetworkContext.BaseReq {
    public Integer page;

    public String key;
}
