/*
 * Binds text messages to the chat_text_to layout as plain text, with a long-press copy menu. No
 * movement method is set and no link detection runs, so links in this row are not made clickable.
 */
package com.calrelor.ginger.ui.chat.item;

import android.text.TextUtils;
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

public class TextToItem extends ChatBaseItem {

    public static class TextToViewHolder extends ChatBaseViewHolder {
        public TextView contentText;

        public TextToViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.content_tv);
            // The menu has one copy entry, group 1, item id 4.
            contentText.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    menu.add(1, 4, 0, v.getResources().getString(R.string.copy));
                }
            });
            contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The current text goes into the draft store under KEY_TEXT_COPY before the
                    // menu shows. Returning true consumes the long press so the view does not open
                    // its context menu again.
                    AppFacade.getInstance().getDraftStore().put(MemoryConfigKey.KEY_TEXT_COPY, contentText.getText());
                    v.showContextMenu();
                    return true;
                }
            });
        }
    }

    public static final String LOG_TAG = "Ginger.ChatTextTo";

    @Override
    public void bindContent(ChatBaseViewHolder holder, int position, final Message message, final MessageData data, final User user) {
        TextToViewHolder viewHolder = (TextToViewHolder) holder;
        // Null or empty content falls back to message.getData().
        viewHolder.contentText.setText(TextUtils.isEmpty(data.content) ? message.getData() : data.content);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.chat_text_to;
    }

    @Override
    public ChatBaseViewHolder createHolder(ViewGroup parent) {
        return new TextToViewHolder(parent);
    }
}
