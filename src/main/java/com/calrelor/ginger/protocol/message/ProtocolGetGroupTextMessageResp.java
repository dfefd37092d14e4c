/*
 * Response payload pairing an update time with a list of group text messages.
 */
package com.calrelor.ginger.protocol.message;

import java.util.List;

public class ProtocolGetGroupTextMessageResp {

    public Long updateTime;
    public List<ProtocolMessage> groupTextMessages;
}
