/*
 * Request asking for GIF items by a list of group and item id pairs.
 */
package com.calrelor.ginger.protocol.emoji;

import com.calrelor.ginger.network.NetworkContext;

import java.util.List;

public class ProtocolGetGifItemsReq extends NetworkContext.BaseReq {

    public List<ProtocolGetGifItemId> gifIds;
}
