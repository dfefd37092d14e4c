/*
 * Index response: a list of per-group GIF item id lists.
 */
package com.calrelor.ginger.protocol.emoji;

import java.util.List;

public class ProtocolGetUserGifIndexResp {

    public List<ProtocolGetUserGifData> gifList;
}
