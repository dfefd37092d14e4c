/*
 * Response payload wrapping the single protocol message returned for an image send.
 */
package com.calrelor.ginger.protocol.message;

public class ProtocolSendImgResp {

    public ProtocolMessage message;
}
