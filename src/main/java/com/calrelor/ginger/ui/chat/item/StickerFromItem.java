/*
 * Sticker row that uses the chat_sticker_from layout; binding, animation state and downloads all
 * come unchanged from StickerItem.
 */
package com.calrelor.ginger.ui.chat.item;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.message.MessageData;

public class StickerFromItem extends StickerItem {

    private static final String LOG_TAG = "Ginger.ChatStickerFrom";

    @Override
    public void bindContent(ChatBaseViewHolder holder, int position, final Message message, final MessageData data, final User user) {
        super.bindContent(holder, position, message, data, user);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.chat_sticker_from;
    }
}
