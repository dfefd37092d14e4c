/*
 * Built-in emoji group backed by drawable resources. Its item, thumbnail and name arrays are read
 * by index, so their entries at one index describe the same emoji.
 */
package com.calrelor.ginger.model.emoji;

public class StaticEmojiGroup extends EmojiGroup {
    public int iconRes;
    public Integer[] itemResIds;
    public Integer[] thumbResIds;
    public String[] itemNames;

    public StaticEmojiGroup(int groupId, int iconRes, Integer[] itemResIds,
            Integer[] thumbResIds, String[] itemNames) {
        // count comes from itemResIds alone, which must not be null.
        super(groupId, TYPE_STATIC, itemResIds.length);
        this.iconRes = iconRes;
        this.itemResIds = itemResIds;
        this.thumbResIds = thumbResIds;
        this.itemNames = itemNames;
    }
}
