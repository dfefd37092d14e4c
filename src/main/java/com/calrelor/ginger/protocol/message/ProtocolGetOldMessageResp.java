/*
 * Response payload holding a message list and a havemore flag, which is false when the key is
 * absent.
 */
package com.calrelor.ginger.protocol.message;

import java.util.List;

public class ProtocolGetOldMessageResp {

    public List<ProtocolMessage> messages;
    public boolean havemore;
}
