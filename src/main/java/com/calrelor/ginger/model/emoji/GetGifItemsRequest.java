/*
 * Requests details for a list of GIF group and item id pairs from "/Gif/getItems" and stores the
 * returned groups and items in the app's GIF stores. validate builds the NetworkContext, which
 * attaches the request body when isAuthRequired is called, and onResult saves the response.
 */
package com.calrelor.ginger.model.emoji;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.emoji.ProtocolGetGifItemId;
import com.calrelor.ginger.protocol.emoji.ProtocolGetGifItemResp;
import com.calrelor.ginger.protocol.emoji.ProtocolGetGifItemsReq;
import com.calrelor.ginger.protocol.emoji.ProtocolGifGroupInfo;
import com.calrelor.ginger.protocol.emoji.ProtocolGifItemInfo;
import com.calrelor.ginger.util.LogUtils;

import java.util.List;

public class GetGifItemsRequest extends ApiBase {
	
	/**
	 * The list passed to the constructor is kept as is and sent as the request's gifIds.
	 */
	private List<ProtocolGetGifItemId> gifIds;

	public GetGifItemsRequest(List<ProtocolGetGifItemId> gifIds) {
		this.gifIds = gifIds;
	}

	@Override
	public int getApiId() {
		return ProtocolConstants.API_ID_GET_GIF_ITEM;
	}

	@Override
	protected boolean validate() {
		context = new NetworkContext() {
			@Override
			public boolean isAuthRequired() {
				// The request body is built and set here, so the context carries no request until
				// this method has been called.
				ProtocolGetGifItemsReq request = new ProtocolGetGifItemsReq();
				request.gifIds = gifIds;
				this.request = request;
				return true;
			}

			@Override
			public Class<?> getRespClass() {
				return ProtocolGetGifItemResp.class;
			}
		};
		context.requestType = 1;
		context.path = "/Gif/getItems";
		return true;
	}

	@Override
	public void onResult(NetworkContext context, int errorType, int errorCode) {
		LogUtils.info(logTag, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b",
				errorType, errorCode, context.response == null);
		// Nothing is saved unless both error values are 0 and the response carries data. Any other
		// result is only logged.
		if (errorType == 0
				&& errorCode == 0
				&& context.response != null
				&& context.response.respData != null) 
		{
			ProtocolGetGifItemResp respData =
					(ProtocolGetGifItemResp)context.response.respData;
			
			// Groups are saved one at a time, before the items.
			if(null != respData.gifGroupInfos && respData.gifGroupInfos.size() > 0){
				for(ProtocolGifGroupInfo groupInfo : respData.gifGroupInfos){
					LogUtils.debug(logTag, "onNetworkResp sava group:"+groupInfo.gid);
					AppFacade.getInstance().getGifGroupInfoStore().
							saveProtocolGroupInfo(groupInfo);
				}
			}
			
			if(null != respData.gifItemInfos && respData.gifItemInfos.size() > 0){
				for(ProtocolGifItemInfo gifItem : respData.gifItemInfos){
					StringBuffer lockVer = new StringBuffer();
					// Items whose unlock is non-null and at most 0 get the "(unlock)" tag, but
					// only in the debug log.
					if(null != gifItem.unlock && gifItem.unlock <= 0){
						lockVer.append("(unlock)");
					}
					
					LogUtils.debug(logTag, "onNetworkResp sava item:["
							+gifItem.gifGroupId+" , "+gifItem.itemId+"]"
							+lockVer.toString());
				}
				// The loop above only logs. All items are saved together in this single call.
				AppFacade.getInstance().getGifItemInfoStore().
						saveItems(respData.gifItemInfos);
			}
		}
	}
}
