/*
 * Asks the server to unlock a gif for a group and cover id, and after a successful reply enqueues
 * a request that syncs the user's gif index. validate builds the context with an untyped Object
 * response class, and the body is attached to it when isAuthRequired is called.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.emoji.GetUserGifIndexRequest;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolUnlockGifReq;
import com.calrelor.ginger.util.LogUtils;

public class UnlockGifRequest extends ApiBase {
	
	private static final String TAG = "Ginger.ApiUnlockGif";
	
	private ProtocolUnlockGifReq request = new ProtocolUnlockGifReq();
	
	public UnlockGifRequest(long groupId, long coverId) {
		request.groupId = groupId;
		request.coverId = coverId;
	}
	
	@Override
	public int getApiId() {
		return ProtocolConstants.API_ID_UNLOCK_GIF;
	}
	
	@Override
	protected boolean validate() {
		context = new NetworkContext() {

			@Override
			public Class<?> getRespClass() {
				return Object.class;
			}

			@Override
			public boolean isAuthRequired() {
				// Attaches the prepared body to the context as a side effect of the auth query,
				// which always answers true.
				UnlockGifRequest.this.context.request = UnlockGifRequest.this.request;
				return true;
			}

		};
		context.path = "/Group/UnlockGif/";
		return true;
	}

	@Override
	public void onResult(NetworkContext context, int errorType, int errorCode) {
		LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType +
				"  errorCode:" + errorCode+
				"  resp null?" + (context.response==null));
		// Success is judged by the error values alone; the response body is not read, and failures
		// are only logged.
		if(errorType == 0 && errorCode == 0) {
			// sync gif list
			AppFacade.getInstance().getApiQueue()
				.enqueue(new GetUserGifIndexRequest());
		}
	}

}
