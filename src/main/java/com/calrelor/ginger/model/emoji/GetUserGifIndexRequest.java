/*
 * Fetches the user's GIF index from "/Gif/getIndex" and collects every group and item id pair that
 * is not yet in the local GIF item store. If any are missing, it enqueues a GetGifItemsRequest for
 * them, and that request fetches and saves them. The request carries no body.
 */
package com.calrelor.ginger.model.emoji;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.emoji.ProtocolGetGifItemId;
import com.calrelor.ginger.protocol.emoji.ProtocolGetUserGifData;
import com.calrelor.ginger.protocol.emoji.ProtocolGetUserGifIndexResp;
import com.calrelor.ginger.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GetUserGifIndexRequest extends ApiBase {

	@Override
	public int getApiId() {
		return ProtocolConstants.API_ID_GET_GIF_INDEX;
	}

	@Override
	protected boolean validate() {
		context = new NetworkContext() {
			@Override
			public boolean isAuthRequired() {
				// Returns true without setting a request object, unlike GetGifItemsRequest.
				return true;
			}

			@Override
			public Class<?> getRespClass() {
				return ProtocolGetUserGifIndexResp.class;
			}
		};
		context.requestType = 1;
		context.path = "/Gif/getIndex";
		return true;
	}

	@Override
	public void onResult(NetworkContext context, int errorType, int errorCode) {
		LogUtils.info(logTag, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b",
				errorType, errorCode, context.response == null);
		// Only a response with no errors and with data goes on to check for missing items.
		if (errorType == 0
				&& errorCode == 0
				&& context.response != null 
				&& context.response.respData != null) 
		{
			ProtocolGetUserGifIndexResp respData =
					(ProtocolGetUserGifIndexResp)context.response.respData;
			
			if(null != respData.gifList && respData.gifList.size() != 0){
				List<ProtocolGetGifItemId>  list = new ArrayList<>();
				for(ProtocolGetUserGifData userGif : respData.gifList){
					
					// Entries with a null or empty itemIds list contribute nothing.
					if(null != userGif.itemIds && userGif.itemIds.size() != 0){					
						//check item exist
						for(Integer itemID :userGif.itemIds){
							// A null result from the store marks the item as missing. If group 3
							// lists items 1 and 2 and only item 1 is stored, the list gains one
							// entry, (3, 2).
							if(null == AppFacade.getInstance().getGifItemInfoStore().
									queryItem(userGif.gifGroupId, itemID)){
								ProtocolGetGifItemId getItemID = new ProtocolGetGifItemId();
								getItemID.gifGroupId = userGif.gifGroupId;
								getItemID.itemId = itemID;
								list.add(getItemID);
							}
						}
					}
				}
				
				// When every listed item is already stored, no follow-up request is enqueued.
				if(list.size() > 0){
					AppFacade.getInstance().
							getApiQueue().enqueue(new GetGifItemsRequest(list));
				}
			}
		}
	}
}
