/*
 * Unlock request listing GIF items by the same id pairs used for fetching.
 */
package com.calrelor.ginger.protocol.emoji;

import com.calrelor.ginger.network.NetworkContext;

import java.util.List;

public class ProtocolUnlockGifItemsReq extends NetworkContext.BaseReq {

    public List<ProtocolGetGifItemId> gifIds;
}
