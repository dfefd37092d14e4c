/*
 * Maps message type strings to a single shared MessageExt each. preHandleAll and postHandleAll
 * call every handler, and getHandler picks one by the message's type.
 */
package com.calrelor.ginger.model.message.ext;

import com.calrelor.ginger.model.dao.Message;

import java.util.HashMap;
import java.util.Map;

public class MsgExtFactory {
    private static final String LOG_TAG = "Ginger.MsgExtFactory";

    /**
     * The handlers are static instances, so any state they hold, such as PuzzleMsgExt's id set,
     * lasts from one batch to the next.
     */
    private static Map<String, MessageExt> handlers = new HashMap<String, MessageExt>();

    static {
        handlers.put(String.format("%s", "video"), new VideoMsgExt());
        handlers.put(String.format("%s", "puzzle_text"), new PuzzleMsgExt());
    }

    public static void preHandleAll() {
        for (Map.Entry<String, MessageExt> handlerEntry : handlers.entrySet()) {
            handlerEntry.getValue().preHandleMessages();
        }
    }

    public static void postHandleAll() {
        for (Map.Entry<String, MessageExt> handlerEntry : handlers.entrySet()) {
            handlerEntry.getValue().postHandleMessages();
        }
    }

    public static MessageExt getHandler(final Message message) {
        // A null message gives null, and so does a type with no entry; a null type is formatted as
        // "null" and finds nothing.
        return (message==null) ? null : handlers.get(String.format("%s", message.getType()));
    }
}
