/*
 * Renders a system notice as one text line. createHolder inflates the chat_system layout itself,
 * instead of relying on a layout id, and bindContent fills the text.
 */
package com.calrelor.ginger.ui.chat.item;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.util.LogUtils;

public class SystemItem extends ChatBaseItem {

    public static class SystemViewHolder extends ChatBaseViewHolder {
        public TextView contentText;

        public SystemViewHolder(View itemView) {
            super(itemView);

            contentText = (TextView) itemView.findViewById(R.id.content_tv);
        }
    }

    public static final String LOG_TAG = "Ginger.ChatSystem";

    /**
     * Shows data.content, or the message's raw data when content is null or empty.
     */
    @Override
    public void bindContent(ChatBaseViewHolder holder, int position, final Message message, final MessageData data, final User user) {
        ((SystemViewHolder) holder).contentText.setText(TextUtils.isEmpty(data.content) ? message.getData() : data.content);
    }

    @Override
    protected boolean hasItemLayout() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    public ChatBaseViewHolder createHolder(ViewGroup parent) {
        LogUtils.verbose(LOG_TAG, "onCreateViewHolder");
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // The parent supplies layout params, and attachToRoot false returns the inflated row
        // itself rather than the parent.
        View view = li.inflate(R.layout.chat_system, parent, false);
        return new SystemViewHolder(view);
    }

}
