/*
 * Binds a text chat bubble built from the chat_text_to layout. For every message, bindContent puts
 * the msg_type_unknown string resource in the content view and never reads the message, its data
 * or the talker.
 */
package com.calrelor.ginger.ui.chat.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.message.MessageData;

public class TextToBubble extends ChatBaseItem {

    public static final String logTag = "Ginger.ChatTextTo";

    @Override
    protected int getLayoutResId() { return R.layout.chat_text_to; }

    @Override
    public ChatBaseViewHolder createHolder(ViewGroup parent) {
        return new TextToHolder(parent);
    }

    @Override
    public void bindContent(ChatBaseViewHolder holder, int pos,
            Message msg, MessageData data, User talker) {
        TextToHolder tholder = (TextToHolder)holder;
        tholder.contentText.setText(R.string.msg_type_unknown);
    }

    public static class TextToHolder extends ChatBaseViewHolder {
        public TextView contentText;

        public TextToHolder(View v) {
            super(v);

            // content_tv is the only view this bubble writes to.
            contentText = (TextView)v.findViewById(R.id.content_tv);
        }
    }
}
