/*
 * Sets, tests and clears notice bits on a conversation's flags, treating a null flags value as 0.
 * addFlag either saves through ConversationStore at once or leaves saving to a caller that is
 * about to save anyway, as ConversationStorage does with flag 2. removeFlagById loads the stored
 * row by talker and type before clearing.
 */
package com.calrelor.ginger.model.conversation;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Conversation;

/**
 * Notice bits kept in Conversation.flags: 1 video comment, 2 @me, 4 bottle. A null conversation
 * has no flags and is left alone.
 */
public class ConversationFlags {

    public static boolean hasFlag(Conversation conversation, int flag) {
        return conversation != null && conversation.getFlags() != null
                && (conversation.getFlags() & flag) != 0;
    }

    public static void addFlag(Conversation conversation, int flag) {
        addFlag(conversation, flag, true);
    }

    public static void addFlag(Conversation conversation, int flag, boolean save) {
        if (conversation == null) {
            return;
        }
        int flags = conversation.getFlags() == null ? 0 : conversation.getFlags();
        // Bits combine: flags 1 with flag 2 added gives 3.
        conversation.setFlags(flags | flag);
        if (save) {
            AppFacade.getInstance().getConversationStore().saveConversation(conversation);
        }
    }

    /**
     * Clears the flag on the stored conversation, as a chat's notices count as seen once the user
     * leaves it. Nothing is saved when the conversation is missing or the flag is not set.
     */
    public static void removeFlagById(long talker, int talkerType, int flag) {
        Conversation conversation = AppFacade.getInstance().getConversationStore().getConversation(talker, talkerType);
        if (hasFlag(conversation, flag)) {
            // Clears only this bit: 3 with flag 2 removed leaves 1.
            conversation.setFlags(conversation.getFlags() & ~flag);
            AppFacade.getInstance().getConversationStore().saveConversation(conversation);
        }
    }
}
