/*
 * Base record for an emoji group: its id, its item count and whether its items are static
 * resources or GIFs.
 */
package com.calrelor.ginger.model.emoji;

public class EmojiGroup {
    public static final int TYPE_STATIC = 1;
    public static final int TYPE_GIF = 2;
    public int count;
    public long groupId;
    public String name;
    public int type;

    public EmojiGroup(long groupId, int type, int count) {
        this.groupId = groupId;
        this.type = type;
        this.count = count;
    }
}
