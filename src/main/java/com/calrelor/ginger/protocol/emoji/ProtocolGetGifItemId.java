/*
 * Identifies one GIF by group id and item id, both boxed and nullable.
 */
package com.calrelor.ginger.protocol.emoji;

public class ProtocolGetGifItemId {

    public Long gifGroupId;
    public Integer itemId;
}
