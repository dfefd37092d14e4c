/*
 * Maps a message to a row renderer in two steps: getItemType builds a "type_sendType" key and
 * looks it up in typeKeys, and the resulting integer selects a shared ChatBaseItem from
 * itemsByType. Unknown keys fall back to a per-sendType key and then to -1. Entries keyed with
 * sendType 1 get odd numbers and sendType 0 even ones, which isSelfSent relies on.
 */
package com.calrelor.ginger.ui.chat.item;

import android.util.SparseArray;

import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ChatItemFactory {
    private static final String TAG = "Ginger.ChatItemFactory";
    private static Map<String, Integer> typeKeys = new HashMap<>();
    /**
     * Each ChatBaseItem here serves every row of its type, so per-row state lives in the view
     * holders.
     */
    private static SparseArray<ChatBaseItem> itemsByType = new SparseArray<>();

    static {
        // Fallback keys for unknown message types: sendType 1 maps to -1 (UnknownItem), sendType 0
        // to 0 (TextToBubble).
        typeKeys.put(String.format("_%s_", 1), -1);
        typeKeys.put(String.format("_%s_", 0), 0);

        typeKeys.put(String.format("%s_%s", "text", 1), 1);
        typeKeys.put(String.format("%s_%s", "text", 0), 2);
        typeKeys.put(String.format("%s_%s", "img", 1), 3);
        typeKeys.put(String.format("%s_%s", "img", 0), 4);
        typeKeys.put(String.format("%s_%s", "video", 1), 5);
        typeKeys.put(String.format("%s_%s", "video", 0), 6);
        typeKeys.put(String.format("%s_%s", "system", 1), 7);
        typeKeys.put(String.format("%s_%s", "system", 0), 8);
        typeKeys.put(String.format("%s_%s", "gif", 1), 9);
        typeKeys.put(String.format("%s_%s", "gif", 0), 10);

        typeKeys.put(String.format("%s_%s", "puzzle_text", 1), 11);
        typeKeys.put(String.format("%s_%s", "puzzle_text", 0), 12);
        typeKeys.put(String.format("%s_%s", "rich_text", 1), 13);
        typeKeys.put(String.format("%s_%s", "rich_text", 0), 14);

        itemsByType.put(-1, new UnknownItem());
        itemsByType.put(0, new TextToBubble());

        itemsByType.put(1, new TextFromItem());
        itemsByType.put(2, new TextToItem());
        itemsByType.put(3, new ChatImageFromItem());
        itemsByType.put(4, new ChatImageToItem());
        itemsByType.put(5, new VideoFromBubble());
        itemsByType.put(6, new VideoToBubble());
        itemsByType.put(7, new SystemItem());
        itemsByType.put(8, new SystemItem());
        itemsByType.put(9, new StickerFromItem());
        itemsByType.put(10, new StickerToItem());

        itemsByType.put(11, new ChatPuzzleItem());
        itemsByType.put(12, new PuzzleToItem());
        itemsByType.put(13, new RichTextFromItem());
        itemsByType.put(14, new RichTextToItem());
    }

    /**
     * Java keeps the sign of the remainder, so -1 % 2 is -1 and type -1 counts as self-sent, while
     * 0 does not.
     */
    public static boolean isSelfSent(int type) {
      return (type % 2 != 0);
    }

    public static int getItemType(Message dao) {
        int type = -1;

        // Example: type "img" with sendType 0 gives "img_0", which maps to 4.
        final String typeKey = String.format("%s_%s", dao.getType(), dao.getSendType());
        Integer rc = typeKeys.get(typeKey);
        if (rc == null) {
            LogUtils.warn(TAG, "Get chatitem type FAIL(key=%s)", typeKey);
            // Example: a type not in the table, such as "audio" with sendType 1, fails first, then
            // "_1_" gives -1; a sendType with no fallback key also ends at -1.
            String bubbleKey = String.format("_%s_", dao.getSendType());
            rc = typeKeys.get(bubbleKey);
            type = (rc == null)? -1 : rc;
        } else {
            type = rc;
        }
        return type;
    }

    public static ChatBaseItem getItemForMessage(Message dao) {
        if(dao == null) {
            LogUtils.warn(TAG, "Get chatitem FAIL(message NULL)");
            return null;
        }
        int type = getItemType(dao);
        // Every value typeKeys can yield, -1 through 14, is registered in itemsByType, so this
        // lookup finds an item.
        return itemsByType.get(type);
    }

    /**
     * SparseArray.get returns null for a type that was never registered.
     */
    public static ChatBaseItem getItemByType(int type) {
        return itemsByType.get(type);
    }
}
