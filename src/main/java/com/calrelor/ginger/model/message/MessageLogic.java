/*
 * Static helpers that sit between the message store, the API queue and the user store, all reached
 * through the AppFacade singleton. One path asks the server for messages newer than the last
 * received one. Another writes a local system text message through MessageStorage.insertOrUpdate.
 * The rest parse @mentions from text and classify a Message by its numeric sendType and talkerType
 * codes. sendType 1 marks a received message and 0 a sent one, and talkerType 1 marks a group.
 */
package com.calrelor.ginger.model.message;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.api.ApiGetNewMessage;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageLogic {
    private static final String TAG = "Ginger.MessageLogic";

    private static Pattern MENTION_PATTERN = Pattern.compile("@(\\S*)\\s");

    /**
     * Uses the server id of the talker's newest received message as the starting point. The id
     * falls back to 0 when there is none or its server id is null; for example, a last received
     * server id of 57 queues an ApiGetNewMessage with 57.
     */
    public static void enqueueMessageEvent(long talker, String targetType) {
        long lastMsgId = 0;
        Message lastMessage = AppFacade.getInstance().getMessageStore()
                .getLastReceived(talker, ProtocolConstants.UserType.toType(targetType));
        if (lastMessage != null && lastMessage.getServerId() != null) {
            lastMsgId = lastMessage.getServerId();
        }
        ApiGetNewMessage apiGetNewMessage = new ApiGetNewMessage(talker, ProtocolConstants.UserType.toType(targetType),
                lastMsgId);
        AppFacade.getInstance().getApiQueue().enqueue(apiGetNewMessage);
    }

    /**
     * The new Message has no local or server id, so insertOrUpdate takes its insert branch, and
     * its time may be pushed past the system talker's newest stored message.
     */
    public static void insertSysTextMessage(String sysText) {
        MessageData messageData = new MessageData();
        messageData.content = sysText;
        messageData.talker = ProtocolConstants.SYS_TALKER_ID;

        String messageContent = null;
        try {
            messageContent = AppFacade.getInstance().getObjectMapper().writeValueAsString(
                    messageData);
        } catch (Exception e) {
            LogUtils.warnWithThrowable(TAG, "write json fail, %s", e, e.getMessage());
            // Hand-built JSON with the same "c" and "s" keys, used only when Jackson serialization
            // throws.
            messageContent = "{\"c\":\"" + sysText + "\", \"s\":\"666\"" + "}";
        }

        Message message = new Message();
        message.setData(messageContent);
        // sendType 1 is the value getLastReceived and isSentMessage treat as received, and
        // talkerType 0 is not a group per isGroupMessage.
        message.setSendType(1);
        message.setTalker(ProtocolConstants.SYS_TALKER_ID);
        message.setTalkerType(0);
        message.setType("text");
        message.setStatus(Constants.Codes.STATE_NEW);
        message.setTime(System.currentTimeMillis());

        long rowid = AppFacade.getInstance().getMessageStore().insertOrUpdate(message);
        LogUtils.info(TAG,
                "insertLocalSysTextMsg rowid %s, msgKey %s, talker %s, targetType %d", rowid, message.getId(), message.getTalker(),
                message.getTalkerType());
    }

    /**
     * The trailing whitespace is part of the match, so a mention at the very end of the text is
     * not returned. A lone "@" followed by a space adds an empty string. Duplicates are kept in
     * order of appearance.
     */
    public static List<String> extractMentions(String text) {
        List<String> mentions = new LinkedList<String>();

        Matcher matcher = MENTION_PATTERN.matcher(text);
        while (matcher.find()) {
            LogUtils.verbose(TAG, "At %s, starting at index %d, and ending at index %d.", matcher.group(1), matcher.start(),
                    matcher.end());
            mentions.add(matcher.group(1));
        }

        return mentions;
    }

    /**
     * The cheap "@" check avoids the user lookup for most text. The match is a plain substring
     * test against the logged-in user's nickname, and it returns false if that user is not in the
     * store.
     */
    public static boolean containsSelfMention(String text) {
        if (!text.contains("@")) {
            return false;
        }
        User self = AppFacade.getInstance().getUserStore().getUser(AppFacade.getInstance().getLoginUserId());
        return self != null && text.contains("@" + self.getNickname());
    }

    public static boolean isSentMessage(Message msg) {
        return msg != null && msg.getSendType() != null
                && msg.getSendType().intValue() == 0;
    }

    public static boolean isGroupMessage(Message msg) {
        return msg != null && msg.getTalkerType() != null
                && msg.getTalkerType().intValue() == 1;
    }
}
