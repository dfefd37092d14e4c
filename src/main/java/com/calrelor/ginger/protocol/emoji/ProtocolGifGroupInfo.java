/*
 * GIF group entry; its gid is an Integer, while ProtocolGifItemInfo.gifGroupId is a Long.
 */
package com.calrelor.ginger.protocol.emoji;

public class ProtocolGifGroupInfo {

    public Integer gid;
    public String name;
    public String icon;
}
