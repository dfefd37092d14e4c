/*
 * Shows a group's card messages as coloured text rows in a RecyclerView and auto-scrolls through
 * them one row per second. setGroupId loads the messages from the card message store, padded with
 * empty placeholder rows in front, and behind too when there are fewer than four. It then posts a
 * runnable on the creating thread's Handler that scrolls one row further each second until the
 * list end. stopAutoPlay cancels that runnable and resets the stored group id, so the next
 * setGroupId reloads. The enabled flag, first read from push config, hides every row by reporting
 * zero items.
 */
package com.calrelor.ginger.ui.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.dao.CardMessage;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupCardMsgAdapter extends RecyclerView.Adapter<GroupCardMsgAdapter.CardMessageViewHolder> {
    private static final String LOG_TAG = "Ginger.GroupCardMsgAdapter";
    /**
     * Number of empty rows placed before the messages; auto-play starts at this index, the first
     * real message.
     */
    private static final int PLACEHOLDER_COUNT = 4;
    private static final long AUTO_PLAY_DELAY_MS = 1000;
    private List<CardMessage> cardMessages;
    private long groupId;
    private RecyclerView recyclerView;
    private Handler handler;
    private List<Integer> colors;
    private int autoPlayIndex;
    private boolean enabled;

    public GroupCardMsgAdapter(final Context context, final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        cardMessages = new ArrayList<>();
        colors = new ArrayList<>();
        // Bound to the constructing thread's looper, so autoPlayRunnable runs on that thread.
        handler = new Handler(Looper.myLooper());
        // Defaults to showing rows when the config key is absent.
        enabled = AppFacade.getInstance().getPushConfig().getBoolean(ConfigKey.GROUP_CARD_MSG_OPEN, true);
        // Six entries, with colour 1 alternating with colours 2, 3 and 4; bindMessageView picks
        // one by position % 6, so position 7 uses index 1, colour 2.
        colors.add(context.getResources().getColor(R.color.card_msg_color_1));
        colors.add(context.getResources().getColor(R.color.card_msg_color_2));
        colors.add(context.getResources().getColor(R.color.card_msg_color_1));
        colors.add(context.getResources().getColor(R.color.card_msg_color_3));
        colors.add(context.getResources().getColor(R.color.card_msg_color_1));
        colors.add(context.getResources().getColor(R.color.card_msg_color_4));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    private void loadCardMessages(long groupId) {
        cardMessages.clear();
        for (int i = 0; i < PLACEHOLDER_COUNT; ++i) {
            cardMessages.add(null);
        }
        List<CardMessage> messages = AppFacade.getInstance().getCardMessageStore().getGroupMessages(groupId);
        if (messages != null) {
            cardMessages.addAll(messages);
            // Pads behind only when fewer than four messages exist: 2 messages give 4 nulls, 2
            // messages and 2 nulls, 8 rows in all. With 6 messages there are 10 rows.
            for (int i = messages.size(); i < PLACEHOLDER_COUNT; ++i) {
                cardMessages.add(null);
            }
        }
        notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        // Row 4 is the first message, so the first auto-play step scrolls there.
        autoPlayIndex = PLACEHOLDER_COUNT;
    }

    public void setGroupId(long groupId) {
        LogUtils.debug(LOG_TAG, "alder:: new groupId %d, old groupId %d, msgSize %d, autoPlayIndex %d",
                groupId, this.groupId, cardMessages.size(), autoPlayIndex);
        // Reloads when the group changes or nothing is loaded yet; because stopAutoPlay sets
        // groupId to -1, a call after stopping reloads even for the same id.
        if (this.groupId != groupId || cardMessages.isEmpty()) {
            stopAutoPlay();
            loadCardMessages(groupId);
            // Posted with no delay, so the first scroll happens at once and later ones follow
            // every AUTO_PLAY_DELAY_MS.
            handler.post(autoPlayRunnable);
            // Assigned after stopAutoPlay, which sets groupId to -1; reversing the order would
            // leave -1 stored.
            this.groupId = groupId;
        }
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(autoPlayRunnable);
        this.groupId = -1;
    }

    public CardMessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_message_item, parent, false);
        return new CardMessageViewHolder(contentView);
    }

    public void bindMessageView(CardMessageViewHolder messageViewHolder, final int position) {
        LogUtils.verbose(LOG_TAG, "alder:: onBindViewHolder, position %d", position);
        CardMessage cardMessage = cardMessages.get(position);
        // Placeholder rows get empty text; their text colour is not touched.
        if (cardMessage == null) {
            messageViewHolder.messageText.setText("");
        } else {
        MessageData data = MessageData.fromJson(
                AppFacade.getInstance().getObjectMapper(), cardMessage.getData());
        User talker = null;
            // System messages show only the content, with no speaker name.
            if (!"system".equals(cardMessage.getType())) {
                // A sendType of 1 takes the speaker from the message data's talker; any other
                // value uses the logged-in user.
                if (cardMessage.getSendType() == 1) {
                    talker = AppFacade.getInstance().getContactService().getUser(data.talker, null);
                } else {
                    talker = AppFacade.getInstance().getContactService().getUser(
                            AppFacade.getInstance().getLoginUserId(), null);
                }
            }
            if (talker != null) {
                // Shown as "nickname:content" when the speaker's user record is found.
                messageViewHolder.messageText.setText(talker.getNickname() + ":" + data.content);
            } else {
                messageViewHolder.messageText.setText(data.content);
            }
            messageViewHolder.messageText.setTextColor(colors.get(position % colors.size()));
        }
    }

    @Override
    public CardMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CardMessageViewHolder holder, final int position) {
        bindMessageView(holder, position);
    }

    @Override
    public int getItemCount() {
        return enabled ? cardMessages.size() : 0;
    }

    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once the index reaches the list size: with 8 rows it scrolls to
            // 4, 5, 6 and 7, then ends.
            if (autoPlayIndex < cardMessages.size()) {
                recyclerView.scrollToPosition(autoPlayIndex++);
                handler.postDelayed(this, AUTO_PLAY_DELAY_MS);
            }
        }
    };

    public static final class CardMessageViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText;

        public CardMessageViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view must be a TextView for this cast.
            messageText = (TextView) itemView;
        }
    }
}
