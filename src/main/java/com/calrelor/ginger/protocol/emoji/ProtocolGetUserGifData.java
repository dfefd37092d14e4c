/*
 * One GIF group id paired with the item ids listed under it.
 */
package com.calrelor.ginger.protocol.emoji;

import java.util.List;

public class ProtocolGetUserGifData {

    public Long gifGroupId;
    public List<Integer> itemIds;
}
