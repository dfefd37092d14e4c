/*
 * Shows the conversation list with a name, avatar, relative time, last content, special-state hint
 * and unread badge for each row. The rows are read from the conversation store as a LazyList. The
 * constructor registers the adapter with the conversation, user and group info stores; any change
 * closes the old LazyList, loads a new one and redraws every row. The owner must call quit to
 * unregister, close the list and show zero rows, and change events that arrive after that are
 * ignored. A tap opens the chat, or for bottle conversations either the group's chat or its queue.
 * A long press saves the talker in the draft store and opens a one-item delete menu.
 */
package com.calrelor.ginger.ui.conversation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.dao.query.LazyList;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.config.MemoryConfigStore;
import com.calrelor.ginger.model.conversation.ConversationFlags;
import com.calrelor.ginger.model.dao.Conversation;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.group.GroupHelper;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.chat.ChatActivity;
import com.calrelor.ginger.ui.conversation.item.ConversationItem.ConversationViewHolder;
import com.calrelor.ginger.ui.group.GroupQueueActivity;
import com.calrelor.ginger.util.DateTimeUtils;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class ConversationAdapter extends RecyclerView.Adapter implements BaseStorage.RedPointListener {

    private static final String TAG = "Ginger.ConversationAdapter";

    /**
     * Closed before it is replaced or on quit, and null after quit; the close calls suggest it
     * holds open resources until then.
     */
    private LazyList<Conversation> conversations;

    /**
     * Set by quit so that onChange, which the stores may still call afterwards, does not reopen a
     * list.
     */
    private boolean quit = false;

    public ConversationAdapter() {
        AppFacade.getInstance().getConversationStore().addListener(this);
        AppFacade.getInstance().getUserStore().addListener(this);
        AppFacade.getInstance().getGroupInfoStore().addListener(this);
        conversations = AppFacade.getInstance().getConversationStore().getConversations();
    }

    public void quit() {
        quit = true;
        AppFacade.getInstance().getConversationStore().removeListener(this);
        AppFacade.getInstance().getUserStore().removeListener(this);
        AppFacade.getInstance().getGroupInfoStore().removeListener(this);
        if (conversations != null) {
            conversations.close();
        }
        conversations = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // After quit the list is null, so the view gets zero items and never reads from the closed
        // list.
        return conversations == null ? 0 : conversations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindConversation((ConversationViewHolder)holder, position);
    }

    public void bindConversation(ConversationViewHolder holder, final int position) {
        // Final so that the click and long-click listeners below capture the conversation of this
        // row.
        final Conversation conversation = conversations.get(position);
        // The empty defaults mean an unknown user or group, or a talker of another type, shows no
        // name and the default avatar.
        String nickname = "";
        String avatar = "";
        boolean isMute = false;
        if (conversation.getTalkerType() == ConversationConstants.TYPE_USER) {
            User user = AppFacade.getInstance().getContactService().getUser(conversation.getTalker(), null);
            if (user != null) {
                nickname = user.getNickname();
                avatar = user.getAvatarUrl();
            }
            holder.groupShapeView.setVisibility(View.GONE);
        } else if(1 == conversation.getTalkerType()) {
            // talker type 1: group
            GroupInfo groupInfo = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(conversation.getTalker());
            if (groupInfo != null) {
                nickname = groupInfo.getSubject();
                avatar = groupInfo.getAvatar();
                isMute = GroupHelper.isMuted(groupInfo.getGroupId());
            }
            holder.groupShapeView.setVisibility(View.VISIBLE);
        }
        if (isMute) {
            holder.muteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.muteIcon.setVisibility(View.GONE);
        }
        // A null or empty avatar falls back to the default URI, so a recycled row never keeps a
        // previous avatar.
        if (!TextUtils.isEmpty(avatar)) {
            holder.avatarView.setImageURI(Uri.parse(avatar));
        } else {
            holder.avatarView.setImageURI(ProtocolConstants.DEFAULT_URI);
        }
        holder.nicknameView.setText(nickname);
        holder.timeView.setText(DateTimeUtils.formatRelativeTime(holder.timeView.getContext(), conversation.getTime(), false));

        // The content is set first because the flag branches may replace it, and the muted unread
        // prefix below is prepended to whatever text the row ends up with.
        holder.contentView.setText(conversation.getContent());

        // flag 4: bottle, flag 1: video comment, flag 2: someone was mentioned
        if (ConversationFlags.hasFlag(conversation, 4)) {
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.GONE);
            holder.contentView.setText(R.string.bottle_tips);
            holder.contentView.setTextColor(holder.contentView.getResources().getColor(R.color.grey_normal));
        } else if(ConversationFlags.hasFlag(conversation, 1)) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.drawable.video_comment_tips_icon_small);
            holder.statusView.setVisibility(View.GONE);
            holder.contentView.setText(R.string.video_entrance);
            holder.contentView.setTextColor(holder.contentView.getResources().getColor(R.color.app_theme_color));
        } else if (ConversationFlags.hasFlag(conversation, 2)) {
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.at_someone_tips);
            holder.contentView.setTextColor(holder.contentView.getResources().getColor(R.color.grey_normal));
        } else {
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.GONE);
            holder.contentView.setTextColor(holder.contentView.getResources().getColor(R.color.grey_normal));
        }

        // A null unread count is treated as zero. Over 99, the badge reads "99+". A muted
        // conversation shows a dot in place of the count and puts the count before the content, so
        // a muted one with 5 unread gets the dot plus the formatted prefix.
        if (conversation.getUnreadCount() != null && conversation.getUnreadCount() > 0) {
            if (conversation.getUnreadCount() > 99) {
                if (isMute) {
                    holder.unreadDot.setVisibility(View.VISIBLE);
                    holder.unreadCountView.setVisibility(View.GONE);
                    String info = holder.contentView.getResources().getString(R.string.conversation_mute_unread, "99+");
                    holder.contentView.setText(info + holder.contentView.getText());
                } else {
                    holder.unreadDot.setVisibility(View.GONE);
                    holder.unreadCountView.setText("99+");
                    holder.unreadCountView.setVisibility(View.VISIBLE);
                }
            } else {
                if (isMute) {
                    holder.unreadDot.setVisibility(View.VISIBLE);
                    // A muted conversation with exactly 1 unread shows only the dot, with no
                    // prefix on the content.
                    if (conversation.getUnreadCount() > 1) {
                        String info = holder.contentView.getResources().getString(R.string.conversation_mute_unread, conversation.getUnreadCount());
                        holder.contentView.setText(info + holder.contentView.getText());
                    }
                    holder.unreadCountView.setVisibility(View.GONE);
                } else {
                    holder.unreadCountView.setText(String.valueOf(conversation.getUnreadCount()));
                    holder.unreadCountView.setVisibility(View.VISIBLE);
                    holder.unreadDot.setVisibility(View.GONE);
                }
            }
        } else {
            holder.unreadDot.setVisibility(View.GONE);
            holder.unreadCountView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bottle conversations go through openTalker, which picks the chat or the group
                // queue by membership; all other conversations open the chat directly.
                if (ConversationFlags.hasFlag(conversation, 4)) {
                    openTalker(v.getContext(), conversation.getTalker(), conversation.getTalkerType());
                } else {
                    Intent intent = new Intent(v.getContext(), ChatActivity.class);
                    intent.putExtra("chat_talker", conversation.getTalker());
                    intent.putExtra("chat_talkertype", conversation.getTalkerType());
                    v.getContext().startActivity(intent);
                }
                MobclickAgent.onEvent(v.getContext(), "ChatListClick");
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Adds a single "Delete" item with group 0, id 0 and order 0.
                menu.add(0, 0, 0, v.getResources().getString(R.string.delete));
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The talker id and type are saved under the delete keys before the menu opens, so
                // the code handling the Delete item can tell which conversation it is.
                AppFacade.getInstance().getDraftStore().put(MemoryConfigStore.MemoryConfigKey.KEY_DELETE_CONVERSATION_ID, conversation.getTalker());
                AppFacade.getInstance().getDraftStore().put(MemoryConfigStore.MemoryConfigKey.KEY_DELETE_CONVERSATION_TYPE, conversation.getTalkerType());
                v.showContextMenu();
                // Returning true consumes the long press after the menu has been shown.
                return true;
            }
        });
    }

    // Members of the group go straight to the chat, everyone else to the group queue.
    private void openTalker(Context context, long id, int type) {
        // An isMember value of null counts as not a member, which sends the user to the group
        // queue.
        GroupInfo groupInfo = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(id);
        if (groupInfo != null && (groupInfo.getIsMember() != null && groupInfo.getIsMember())) {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("chat_talker", id);
            intent.putExtra("chat_talkertype", type);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, GroupQueueActivity.class);
            intent.putExtra("intent_group_id", id);
            context.startActivity(intent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createConversationHolder(parent, viewType);
    }

    public ConversationViewHolder createConversationHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_item, parent, false);
        ConversationViewHolder viewHolder = new ConversationViewHolder(root);
        return viewHolder;
    }

    @Override
    public void onChange(BaseStorage.ChangeEvent2 event) {
        if (quit) {
            LogUtils.warn(TAG, "onStorageChanged, but has called quit");
            return;
        }

        // The old list is closed before it is replaced so that it is not left open once nothing
        // refers to it.
        if (conversations != null) {
            conversations.close();
        }
        conversations = AppFacade.getInstance().getConversationStore().getConversations();
        this.notifyDataSetChanged();
    }
}
