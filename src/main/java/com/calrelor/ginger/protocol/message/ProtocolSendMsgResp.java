/*
 * Response payload wrapping the single protocol message returned for a text send.
 */
package com.calrelor.ginger.protocol.message;

public class ProtocolSendMsgResp {

    public ProtocolMessage message;
}
