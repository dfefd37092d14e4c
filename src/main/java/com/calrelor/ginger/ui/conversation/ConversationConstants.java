/*
 * Holds the talker type value that the conversation list uses for one-to-one chats with a user.
 */
package com.calrelor.ginger.ui.conversation;

public class ConversationConstants {

    /**
     * conversation with user.
     */
    public static final int TYPE_USER = 0;
}
