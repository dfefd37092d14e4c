/*
 * Wire form of one chat message, plus converters into the local Message and CardMessage entities.
 * Both converters turn the data and attr JSON trees back into strings and parse data into
 * MessageData to find the sender. They then copy id, type and time across. They differ only in
 * talker type, which is passed in for Message and fixed at 1 for cards, and in starting status,
 * which is Constants.Codes.STATE_NEW versus 0.
 */
package com.calrelor.ginger.protocol.message;

import com.fasterxml.jackson.databind.JsonNode;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.CardMessage;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.message.Constants;
import com.calrelor.ginger.model.message.MessageData;

public class ProtocolMessage {

    public long id;
    public String type;
    public JsonNode data;
    public JsonNode attr;
    public long time;

    public static Message toMessage(long talkerId, int talkerType, ProtocolMessage pMessage) {
        // data and attr must be non-null, or these toString calls throw NullPointerException.
        // Their JSON text is stored verbatim.
        String data = pMessage.data.toString();
        String attr = pMessage.attr.toString();
        // Parsed only to read md.talker for the send-type choice below.
        MessageData md = MessageData.fromJson(AppFacade.getInstance().getObjectMapper(), data);

        Message message = new Message();
        message.setServerId(pMessage.id);
        message.setData(data);
        message.setAttr(attr);
        message.setTalker(talkerId);
        message.setTalkerType(talkerType);
        // 0 = sent by the logged-in user, 1 = received
        message.setSendType(AppFacade.getInstance().getLoginUserId() == md.talker ?
                0 : 1);
        // The wire time is scaled by 1000 before storing, so 1500 becomes 1500000.
        message.setTime(pMessage.time * 1000);
        message.setType(pMessage.type);
        message.setStatus(Constants.Codes.STATE_NEW);
        return message;
    }

    public static CardMessage toCardMessage(long talkerId, ProtocolMessage pMessage) {
        String data = pMessage.data.toString();
        String attr = pMessage.attr.toString();
        MessageData md = MessageData.fromJson(AppFacade.getInstance().getObjectMapper(), data);

        CardMessage message = new CardMessage();
        message.setServerId(pMessage.id);
        message.setData(data);
        message.setAttr(attr);
        message.setTalker(talkerId);
        // Card messages always get talker type 1 instead of a caller-supplied value.
        message.setTalkerType(1);
        // 0 = sent by the logged-in user, 1 = received
        message.setSendType(AppFacade.getInstance().getLoginUserId() == md.talker ?
                0 : 1);
        // Same ×1000 scaling as toMessage, so both entity types store times in the same unit.
        message.setTime(pMessage.time * 1000);
        message.setType(pMessage.type);
        message.setStatus(0);
        return message;
    }
}
