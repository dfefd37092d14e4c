/*
 * Backs a RecyclerView with an in-memory list of one conversation's messages, with index 0 holding
 * the oldest loaded message, and keeps it in step with the message store. setConversation sets the
 * user id and chat type, builds the session key and loads the newest page. Each later store change
 * for that key reloads everything from the oldest loaded message's time onward, reaching one page
 * further back when requestLoadMore was called first. View types and binding are handed to
 * ChatItemFactory items. The listeners registered in the constructor stay until
 * unregisterListeners runs.
 */
package com.calrelor.ginger.ui.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.message.MessageLogic;
import com.calrelor.ginger.ui.chat.item.ChatBaseItem;
import com.calrelor.ginger.ui.chat.item.ChatItemFactory;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter {
    private static final String TAG = "Ginger.ChatAdapter";

    /**
     * Both callbacks run only on the store-change reload path; loadFirstPage and prependMessages
     * do not call them.
     */
    public interface DataChangeListener {
        void onBeforeDataChange();
        void onAfterDataChange();
    }

    private long userId;
    private int chatType;
    private String sessionKey;   // userId_chatType
    private List<Message> messages = new LinkedList<Message>();
    /**
     * Set by requestLoadMore and reset by the next store update for this session, which then
     * reloads one extra page of older messages.
     */
    private boolean loadMorePending;
    private DataChangeListener dataListener;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;
    /**
     * Registered on the user store. Any change there rebinds every row without reloading the
     * message list.
     */
    private BaseStorage.RedPointListener messageObserver = new BaseStorage.RedPointListener() {
        @Override
        public void onChange(BaseStorage.ChangeEvent2 data) {
            ChatAdapter.this.notifyDataSetChanged();
        }
    };
    /**
     * 本地数据变化时更新聊天记录
     */
    private BaseStorage.RedPointListener updateObserver = new BaseStorage.RedPointListener() {
        @Override
        public void onChange(BaseStorage.ChangeEvent2 data) {
            // Only store changes whose key starts with this session key cause a reload; for
            // example, user 12 with chat type 1 gives the prefix "12_1".
            if (!data.key.startsWith(sessionKey)) {
                LogUtils.debug(TAG, "not care key %s, my key %s", data.key, sessionKey);
                return ;
            }

            if (ChatAdapter.this.dataListener != null) {
                ChatAdapter.this.dataListener.onBeforeDataChange();
            }

            // With an empty list the base time stays Long.MIN_VALUE, so the store is asked for
            // messages since the smallest possible time.
            long updateTime = Long.MIN_VALUE;
            if (!messages.isEmpty()) {
                updateTime = messages.get(0).getTime();

                // A pending load-more moves the base time back by one page of 18 messages before
                // the oldest loaded one, so the reload also brings in those older messages.
                if (loadMorePending) {
                    updateTime = AppFacade.getInstance().getMessageStore().getPageTimeBefore(
                        userId, chatType, updateTime, 18);
                }
            }
            List<Message> newMessages = AppFacade.getInstance().getMessageStore().getMessagesSince(userId, chatType, updateTime);
            LogUtils.debug(TAG, "updateTime %d, new messages count %d", updateTime, newMessages.size());
            // The list is replaced as a whole and the view fully refreshed, with no per-item
            // diffing.
            messages.clear();
            messages.addAll(newMessages);
            notifyDataSetChanged();
            if (ChatAdapter.this.dataListener != null) {
                ChatAdapter.this.dataListener.onAfterDataChange();
            }

            // Cleared after the reload, so one load-more request extends at most one update.
            loadMorePending = false;
        }
    };
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((ChatBaseItem.ChatBaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageHolder(parent, viewType);
    }
    
    
    public ChatAdapter( DataChangeListener dataListener) {
        this.dataListener = dataListener;

        // Both observers stay registered until unregisterListeners is called.
        AppFacade.getInstance().getMessageStore().addListener(updateObserver);
        AppFacade.getInstance().getUserStore().addListener(messageObserver);
    }
    
    public void setConversation(long userId, int chatType) {
        this.userId = userId;
        this.chatType = chatType;
        // For example, user 42 with chat type 2 gives the key "42_2".
        sessionKey = String.format("%d_%d", userId, chatType);

        loadFirstPage();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }
    
    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        itemLongClickListener = listener;
    }
    
    public void requestLoadMore() {
        // Only marks the flag; nothing loads until the message store next reports a change for
        // this session.
        loadMorePending = true;
    }

    private void loadFirstPage() {
        LogUtils.info(TAG, "loadFirstPage, user %s", userId);
        // Loads the newest 18 messages; a null result leaves the list empty.
        List<Message> msgs = AppFacade.getInstance().getMessageStore().getLatestMessages(
            userId, this.chatType, 18);
        messages.clear();
        if (null != msgs) {
            messages.addAll(msgs);
        }
        notifyDataSetChanged();
    }
    
    public void prependMessages(List<Message> messages) {
        // A null or empty list is a no-op. Otherwise the given messages go to the top in their own
        // order, so they must run oldest to newest to keep the list in time order.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        this.messages.addAll(0, messages);
        notifyItemRangeInserted(0, messages.size());
    }
    
    public Message getLastMessage() {
        if (messages.isEmpty()) {
            return null;
        }
        return messages.get(messages.size() - 1);
    }
    
    public Message getFirstMessage() {
        if (messages.isEmpty()) {
            return null;
        }
        return messages.get(0);
    }
    
    public Message getMessageAt(int position) {
        if (messages.size() <= position || position < 0) {
            return null;
        }
        return messages.get(position);
    }
    
    public int indexOfTime(long time) {
        // Linear scan for the first message whose time equals the value exactly; returns -1 when
        // none match, including on an empty list.
        int index = 0;
        for (; index < messages.size(); ++index) {
            if (messages.get(index).getTime() == time) {
                return index;
            }
        }
        return -1;
    }
    
    @Override
    public int getItemCount() {
        return messages.size();
    }
    
    public int getLastPosition() {
        int itemCount = getItemCount();
        // Returns 0 both for an empty list and for a single-item list.
        return itemCount <= 0 ? 0 : itemCount - 1;
    }
    
    public Message getMessageAtPosition(int position) {
        return position < 0 || position >= messages.size() ? null : messages.get(position);
    }
    
    public Message getPreviousMessage(int position) {
        // Valid for positions 1 through size; position 0 or an out-of-range position gives null.
        // For example, with size 3, position 3 returns the message at index 2.
        return position <= 0 || position > messages.size() ? null : messages.get(position - 1);
    }
    
    public Message getNextMessage(int position) {
        // Returns null at the last position and beyond; with size 3, position 2 gives null and
        // position 1 gives index 2.
        return position <= -1 || position >= messages.size() - 1 ? null : messages.get(position + 1);
    }
    
    public void bindMessage(ChatBaseItem.ChatBaseViewHolder holder, int position) {
        Message message = getMessageAtPosition(position);
        // The item renderer is chosen from the message itself, and bind also receives the previous
        // message.
        ChatBaseItem messageEntity = ChatItemFactory.getItemForMessage(message);
        if (messageEntity == null) {
            throw new RuntimeException("Unkown ViewType " + message.getType() + ", Server ID " + message.getServerId());
        }
        messageEntity.bind(
            holder, position, getPreviousMessage(position), message, null);
        // Sent messages get the click listener through the send-fail hook; received messages get
        // the long-click listener on the avatar.
        if (MessageLogic.isSentMessage(message)) {
            holder.setSendFailListener(itemClickListener, message);
        } else {
            holder.setAvatarLongClickListener(itemLongClickListener);
        }
    }
    
    public ChatBaseItem.ChatBaseViewHolder createMessageHolder(ViewGroup parent, int viewType) {
        ChatBaseItem viewEntity = ChatItemFactory.getItemByType(viewType);
        if (viewEntity == null) {
            throw new RuntimeException("Unkown ViewType " + viewType);
        }
        return viewEntity.createItemView(parent, viewType);
    }
    
    @Override
    public int getItemViewType(int position) {
        // The view type comes from the message, and createMessageHolder maps it back to an item
        // through ChatItemFactory, so the two lookups must agree.
        return ChatItemFactory.getItemType(messages.get(position));
    }

    public void unregisterListeners () {
        // Listeners are removed only while a user is logged in.
        if (AppFacade.getInstance().isLoggedIn()) {
            AppFacade.getInstance().getMessageStore().removeListener(updateObserver);
            AppFacade.getInstance().getUserStore().removeListener(messageObserver);
        }
    }
}
