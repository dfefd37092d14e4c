/*
 * Sends one request asking the server to unlock every stored GIF item of a group, then marks those
 * items as unlocked locally. The constructor takes a snapshot of the group's (group id, item id)
 * pairs from the item store. validate sets up the network context with the path and response type.
 * onResult, on success only, reloads the group's items and writes unlock type 1 to all of them in
 * one batch.
 */
package com.calrelor.ginger.model.emoji;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.GifItemInfo;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.emoji.ProtocolGetGifItemId;
import com.calrelor.ginger.protocol.emoji.ProtocolGetGifItemResp;
import com.calrelor.ginger.protocol.emoji.ProtocolUnlockGifItemsReq;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class UnlockGifItemsTask extends ApiBase {
    private long groupId;
    private List<ProtocolGetGifItemId> itemIds;

    public UnlockGifItemsTask(long groupId) {
        this.groupId = groupId;
        itemIds = new LinkedList<>();
        // The list stays empty if the group has no stored items, and validate still returns true
        // in that case.
        List<GifItemInfo> items = AppFacade.getInstance().getGifItemInfoStore().queryItemsByGroup(groupId);
        if (items == null || items.isEmpty()) {
            return;
        }
        for (GifItemInfo info : items) {
            ProtocolGetGifItemId id = new ProtocolGetGifItemId();
            id.gifGroupId = info.getGifGroupId();
            id.itemId = info.getItemId();
            itemIds.add(id);
        }
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_UNLOCK_CUSTOM_GIF;
    }

    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                // The request body is built inside isAuthRequired, so it is attached only when
                // that method is called on the context.
                ProtocolUnlockGifItemsReq req = new ProtocolUnlockGifItemsReq();
                req.gifIds = UnlockGifItemsTask.this.itemIds;
                this.request = req;
                return true;
            }

            @Override
            public Class<?> getRespClass() {
                return ProtocolGetGifItemResp.class;
            }
        };
        this.context.requestType = 1;
        this.context.path = "/Gif/unlockGifs";
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.info(logTag, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b",
                errorType, errorCode, context.response == null);
        // Any nonzero error type or code leaves local data unchanged. The response body is checked
        // only for null, and only in the log line.
        if (errorType != 0 || errorCode != 0) {
            return;
        }
        // Items are read again rather than taken from the constructor's snapshot, so items added
        // to the group since then are also marked.
        List<GifItemInfo> items = AppFacade.getInstance().getGifItemInfoStore().queryItemsByGroup(groupId);
        if (items == null || items.isEmpty()) {
            return;
        }
        for (GifItemInfo info : items) {
            info.setUnlockType(1);
        }
        LogUtils.info(logTag, "update gif items, set unlock type 1");
        AppFacade.getInstance().getGifItemInfoStore().updateItems(items);
    }
}
