/*
 * Response payload wrapping the single protocol message returned for a sticker send.
 */
package com.calrelor.ginger.protocol.message;

public class ProtocolSendStickerMsgResp {

    public ProtocolMessage message;
}
