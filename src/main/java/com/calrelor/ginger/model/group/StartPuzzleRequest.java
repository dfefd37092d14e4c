/*
 * Sends a start puzzle request for a group and cover id to the server. validate builds the network
 * context with its path and an untyped Object response class. The request body is attached to the
 * context when the network layer calls isAuthRequired. onResult logs the outcome and stores
 * nothing.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolStartPuzzleGameReq;
import com.calrelor.ginger.util.LogUtils;

public class StartPuzzleRequest extends ApiBase {
	
	private static final String TAG = "Ginger.ApiStartPuzzleGame";
	
	private ProtocolStartPuzzleGameReq request = new ProtocolStartPuzzleGameReq();
	
	public StartPuzzleRequest(long groupId, long coverId) {
		request.groupId = groupId;
		request.coverId = coverId;
	}
	
	@Override
	public int getApiId() {
		return ProtocolConstants.API_ID_START_PUZZLE_GAME;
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
				StartPuzzleRequest.this.context.request = StartPuzzleRequest.this.request;
				return true;
			}

		};
		context.path = "/Group/StartPuzzle/";
		return true;
	}

	@Override
	public void onResult(NetworkContext context, int errorType, int errorCode) {
		LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType +
				"  errorCode:" + errorCode+
				"  resp null?" + (context.response==null));
		if(errorType == 0 && errorCode == 0) {
			if (context.response == null || context.response.respData == null) {
				return;
			}
		}
	}

}
