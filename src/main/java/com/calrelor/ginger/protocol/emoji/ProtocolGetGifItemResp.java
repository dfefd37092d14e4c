/*
 * GIF response carrying group and item lists, each null when its key is absent.
 */
package com.calrelor.ginger.protocol.emoji;

import java.util.List;

public class ProtocolGetGifItemResp {

    public List<ProtocolGifGroupInfo> gifGroupInfos;
    public List<ProtocolGifItemInfo> gifItemInfos;
}
