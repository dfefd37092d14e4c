/*
 * Binds text messages to the chat_text_from layout, making links clickable and offering a
 * long-press copy menu. The holder wires the movement method, the context menu and the long-click
 * listener once. bindContent picks the text, which is content or else the raw message data. It
 * hands the text to HtmlLinkHelper only when a link is detected.
 */
package com.calrelor.ginger.ui.chat.item;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.MemoryConfigStore.MemoryConfigKey;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.ui.base.HtmlLinkHelper;

public class TextFromItem extends ChatBaseItem {

    public static class TextFromViewHolder extends ChatBaseViewHolder {
        public TextView contentText;

        public TextFromViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.content_tv);

            // Needed for link spans to respond to taps; without it they would render but do
            // nothing.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // A single copy entry in group 1 with item id 4; choosing it is handled
                    // outside this holder.
                    menu.add(1, 4, 0, v.getResources().getString(R.string.copy));
                }
            });
            contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Stores the text in the draft store before the menu opens, so it is already
                    // there when copy can be chosen. Returning true marks the press as handled, so
                    // the view does not open the context menu a second time.
                    AppFacade.getInstance().getDraftStore().put(MemoryConfigKey.KEY_TEXT_COPY, contentText.getText());
                    v.showContextMenu();
                    return true;
                }
            });
        }
    }

    public static final String LOG_TAG = "Ginger.ChatTextFrom";

    @Override
    public void bindContent(ChatBaseViewHolder holder, int position, final Message message, final MessageData data, final User user) {
        TextFromViewHolder viewHolder = (TextFromViewHolder) holder;

        String content;

        // TextUtils.isEmpty covers both null and empty content, which then falls back to the
        // message's raw data.
        if (TextUtils.isEmpty(data.content)) {
            content = message.getData();
        } else {
            content = data.content;
        }

        // Only text with a detected link goes through HtmlLinkHelper; anything else is set as
        // plain text.
        if (HtmlLinkHelper.containsLink(content)) {
            HtmlLinkHelper.setLinkedText(viewHolder.contentText, content);
        } else {
            viewHolder.contentText.setText(content);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.chat_text_from;
    }

    @Override
    public ChatBaseViewHolder createHolder(ViewGroup parent) {
        return new TextFromViewHolder(parent);
    }
}
