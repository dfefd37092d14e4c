package com.calrelor.ginger.model.emoji;

import com.calrelor.ginger.model.dao.GifItemInfo;

import java.util.List;

public class GifEmojiGroup extends EmojiGroup {
    public String iconUrl;
    public List<GifItemInfo> items;

    public GifEmojiGroup(long groupId, List<GifItemInfo> items, String iconUrl) {
        // count is fixed at construction, so later list changes leave it stale.
        super(groupId, TYPE_GIF, items.size());
        this.items = items;
        this.iconUrl = iconUrl;
    }
}
