/*
 * Fallback row that ignores the message's content and always shows the msg_type_unknown string,
 * reusing the chat_text_from layout.
 */
package com.calrelor.ginger.ui.chat.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.message.MessageData;

public class UnknownItem extends ChatBaseItem {
    public static class UnknownViewHolder extends ChatBaseViewHolder {
        public TextView contentText;

        public UnknownViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.content_tv);
        }
    }

    public static final String LOG_TAG = "Ginger.ChatTextFrom";

    /**
     * Ignores message, data and user. The text is set on every bind, so a recycled holder keeps
     * none of its earlier text.
     */
    @Override
    public void bindContent(ChatBaseViewHolder holder, int position, final Message message, final MessageData data, final User user) {
        UnknownViewHolder viewHolder = (UnknownViewHolder) holder;

        viewHolder.contentText.setText(R.string.msg_type_unknown);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.chat_text_from;
    }

    @Override
    public ChatBaseViewHolder createHolder(ViewGroup parent) {
        return new UnknownViewHolder(parent);
    }
}
