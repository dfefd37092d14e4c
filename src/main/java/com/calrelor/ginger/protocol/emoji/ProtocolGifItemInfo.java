/*
 * One GIF item's ids, icon, url and name, plus an unlock value kept as a boxed Integer.
 */
package com.calrelor.ginger.protocol.emoji;

public class ProtocolGifItemInfo {

    public Long gifGroupId;
    public Integer itemId;
    public String icon;
    public String url;
    public Integer unlock;
    public String name;
}
