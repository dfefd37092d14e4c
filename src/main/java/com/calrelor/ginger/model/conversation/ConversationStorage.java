/*
 * Maintains one conversation row per talker from two inputs: updateLatestMessage for pages of
 * fetched messages, and onChange for events from the message store. Both go through obtain, which
 * loads or creates the row with zero unread and no flags, and end in saveConversation, which
 * replaces the row and sends an event keyed "talker_talkerType". The list digest is not stored in
 * the row; it is handed to AppFacade's cache. Reads give the newest-first list, single rows and
 * the summed unread count.
 */
package com.calrelor.ginger.model.conversation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.query.LazyList;

import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.Conversation;
import com.calrelor.ginger.model.dao.ConversationDao;
import com.calrelor.ginger.model.dao.ConversationDao.Properties;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.model.message.MessageLogic;
import com.calrelor.ginger.model.message.MessageStorage;
import com.calrelor.ginger.util.LogUtils;

import java.util.List;

/**
 * One row per talker (talkerType 0 user, 1 group). Fetched pages of new messages come in through
 * updateLatestMessage; single saved messages (own sends, tips, status changes) through the message
 * store's change events. Event keys have the form "talker_talkerType".
 */
public class ConversationStorage extends BaseStorage<Conversation, Long> implements BaseStorage.RedPointListener {

    private ConversationDao conversationDao;

    public ConversationStorage(ConversationDao conversationDao) {
        super(conversationDao);
        this.conversationDao = conversationDao;
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        ConversationDao.createTable(db, true);
    }

    /**
     * Newest first. The caller closes the list.
     */
    public LazyList<Conversation> getConversations() {
        // listLazy loads rows as they are read, which is why the list must be closed.
        return conversationDao.queryBuilder().orderDesc(Properties.Time).listLazy();
    }

    public Conversation getConversation(long talker, int talkerType) {
        // At most one row is fetched; the result is null when the talker has none.
        List<Conversation> list = conversationDao.queryBuilder()
                .where(Properties.Talker.eq(talker), Properties.TalkerType.eq(talkerType))
                .limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public void saveConversation(Conversation conversation) {
        conversationDao.insertOrReplace(conversation);
        notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE,
                conversation.getTalker() + "_" + conversation.getTalkerType()));
    }

    /**
     * Removes only the conversation row; the messages stay.
     */
    public void deleteConversation(long talker, int talkerType) {
        // Deletes by query in SQL without loading the row first.
        conversationDao.queryBuilder()
                .where(Properties.Talker.eq(talker), Properties.TalkerType.eq(talkerType))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        notifyListeners(new ChangeEvent2(ChangeType2.DELETE, talker + "_" + talkerType));
    }

    public void clearUnread(long talker, int talkerType) {
        Conversation conversation = getConversation(talker, talkerType);
        // Saving only when there is something to clear avoids a write and an event for chats
        // already read.
        if (conversation != null && conversation.getUnreadCount() != null && conversation.getUnreadCount() > 0) {
            conversation.setUnreadCount(0);
            saveConversation(conversation);
        }
    }

    /**
     * Sum over all conversations.
     */
    public int getUnreadCount() {
        int count = 0;
        // One aggregate row over the whole table; the count stays 0 if the cursor has no row.
        Cursor cursor = conversationDao.getDatabase().rawQuery("SELECT SUM(" + Properties.UnreadCount.columnName
                + ") FROM " + ConversationDao.TABLENAME, null);
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            // Closed in finally so a failed read still releases the cursor.
            cursor.close();
        }
        return count;
    }

    /**
     * Called with the newest of newCount messages just fetched for one talker. Creates the
     * conversation when missing, moves its time and adds newCount to its unread count. A received
     * group text that mentions the user sets flag 2; a received message raises a notification. The
     * digest is set by the caller through the cache.
     */
    public void updateLatestMessage(Message message, int newCount) {
        Conversation conversation = obtain(message.getTalker(), message.getTalkerType());
        // Time only moves forward, so an older page does not push the conversation down the list:
        // a stored 1000 and a message at 900 keeps 1000.
        if (conversation.getTime() == null || message.getTime() > conversation.getTime()) {
            conversation.setTime(message.getTime());
        }
        // obtain has set a null count to 0; 3 unread plus a page of 5 gives 8.
        conversation.setUnreadCount(conversation.getUnreadCount() + newCount);

        boolean received = !MessageLogic.isSentMessage(message);
        if (received && MessageLogic.isGroupMessage(message) && "text".equals(message.getType())) {
            // Only received group texts are parsed, to look for a mention of the user in their
            // content.
            MessageData data = MessageData.fromJson(AppFacade.getInstance().getObjectMapper(), message.getData());
            if (data.content != null && MessageLogic.containsSelfMention(data.content)) {
                // Not saved here since saveConversation follows and writes the flag together with
                // the time and count.
                ConversationFlags.addFlag(conversation, 2, false);
            }
        }
        saveConversation(conversation);

        if (received) {
            // Messages the user sent raise no notification.
            AppFacade.getInstance().getCache().notifyMessage(message.getTalker(), message.getTalkerType());
        }
    }

    /**
     * Message store events. Only a single saved message (id > 0) that is the talker's newest moves
     * the conversation and its digest; batches (id 0) are handled by updateLatestMessage. A delete
     * refreshes the digest of an existing conversation from what is left.
     */
    @Override
    public void onChange(ChangeEvent2 changeEvent) {
        // Only message store events are handled; any other event is ignored.
        if (!(changeEvent instanceof MessageStorage.ChangeEvent)) {
            return;
        }
        MessageStorage.ChangeEvent event = (MessageStorage.ChangeEvent) changeEvent;
        MessageStorage messageStore = AppFacade.getInstance().getMessageStore();
        // Read after the change, so on a delete this is the newest message left.
        Message latest = messageStore.getLatestMessage(event.getTalker(), event.getTalkerType());

        if (event.isDelete()) {
            // A delete must not create a conversation, so only an existing row gets its digest
            // refreshed, to null when no message is left.
            if (getConversation(event.getTalker(), event.getTalkerType()) != null) {
                AppFacade.getInstance().getCache().setLastMessageText(event.getTalker(), event.getTalkerType(),
                        latest == null ? null : digestOf(latest));
            }
            return;
        }

        // Ignores batch events (id 0) and saves of older messages: if the newest is 40, a status
        // change on 38 leaves the row as is.
        if (event.getMessageId() <= 0 || latest == null || latest.getId() != event.getMessageId()) {
            return;
        }
        LogUtils.debug(TAG, "conversation %d_%d moves to message %d", event.getTalker(), event.getTalkerType(),
                event.getMessageId());
        // A single saved message, such as the user's own send, can create the conversation here.
        Conversation conversation = obtain(event.getTalker(), event.getTalkerType());
        // Set outright, not compared, because latest is already the newest stored message.
        conversation.setTime(latest.getTime());
        saveConversation(conversation);
        AppFacade.getInstance().getCache().setLastMessageText(event.getTalker(), event.getTalkerType(), digestOf(latest));
    }

    /**
     * The stored conversation, or a new one with no unread messages and no flags.
     */
    private Conversation obtain(long talker, int talkerType) {
        Conversation conversation = getConversation(talker, talkerType);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setTalker(talker);
            conversation.setTalkerType(talkerType);
        }
        // Null counts and flags become 0, so updateLatestMessage can add to the count and the flag
        // bits combine.
        if (conversation.getUnreadCount() == null) {
            conversation.setUnreadCount(0);
        }
        if (conversation.getFlags() == null) {
            conversation.setFlags(0);
        }
        return conversation;
    }

    /**
     * The list preview: the text of text and system messages, a type label for the others, null
     * for unknown types.
     */
    private String digestOf(Message message) {
        String type = message.getType();
        if ("text".equals(type) || "system".equals(type)) {
            return MessageData.fromJson(AppFacade.getInstance().getObjectMapper(), message.getData()).content;
        }
        int resId;
        if ("img".equals(type)) {
            resId = R.string.msg_type_img;
        } else if ("gif".equals(type)) {
            resId = R.string.msg_type_emoji;
        } else if ("video".equals(type)) {
            resId = R.string.msg_type_video;
        } else if ("puzzle_text".equals(type)) {
            resId = R.string.msg_type_puzzle;
        } else if ("rich_text".equals(type)) {
            resId = R.string.msg_type_url;
        } else {
            // Unknown types give null, which reaches the cache as the digest.
            return null;
        }
        // Labels come from string resources through the application, so they follow the app's
        // locale.
        return MiApplication.getInstance().getString(resId);
    }
}
