/*
 * Request payload carrying a boxed group id and update time, each null unless set.
 */
package com.calrelor.ginger.protocol.message;

import com.calrelor.ginger.network.NetworkContext;

public class ProtocolGetGroupTextMessageReq extends NetworkContext.BaseReq {

    public Long groupId;
    public Long updateTime;
}
