/*
 * Sends a group update (intro, welcome text, permission) to the server and, when the reply carries
 * the updated group, stores it locally as a group the user belongs to. The constructor fills the
 * request body, validate builds the network context with its path and optional session tag, and
 * onResult reads the reply.
 */
package com.calrelor.ginger.model.group;

import android.text.TextUtils;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolUpdateGroupReq;
import com.calrelor.ginger.protocol.group.ProtocolUpdateGroupResp;
import com.calrelor.ginger.util.LogUtils;

public class GroupEditRequest extends ApiBase {

	private static final String TAG = "Ginger.ApiUpdateGroup";
	
	private String sessionTag;
	
	private ProtocolUpdateGroupReq request = new ProtocolUpdateGroupReq();
	
	public GroupEditRequest(long groupId, String sessionTag, String intro, String welcome, Integer permission) {
		request.groupId = groupId;
		request.intro = intro;
		request.welcome = welcome;
		request.permission = permission;
		this.sessionTag = sessionTag;
	}
	
	@Override
	public int getApiId() {
		return ProtocolConstants.API_ID_UPDATE_GROUP;
	}

	@Override
	protected boolean validate() {
		// Inside the anonymous context, the unqualified request is the context's own field, so
		// isAuthRequired copies the prepared body onto the context before it answers true.
		context = new NetworkContext() {

			@Override
			public Class<?> getRespClass() {
				return ProtocolUpdateGroupResp.class;
			}

			@Override
			public boolean isAuthRequired() {
				request = GroupEditRequest.this.request;
				return true;
			}

		};
		context.path = "/Group/UpdateInfo/";
		
		// A null or empty tag leaves the context's default session tag untouched.
		if (!TextUtils.isEmpty(sessionTag)) {
			context.sessionTag = sessionTag;
		}
		return true;
	}

	@Override
	public void onResult(NetworkContext context, int errorType, int errorCode) {
		LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType +
				"  errorCode:" + errorCode+
				"  resp null?" + (context.response==null));
		// The reply is read only when there is no error type, no error code and non-null data; any
		// other outcome is just logged.
		if(errorType == 0 && errorCode == 0 
				&& context.response != null && context.response.respData != null) {			
			ProtocolUpdateGroupResp respData = (ProtocolUpdateGroupResp) context.response.respData;
			// Passing true marks the user as a member whatever the server's nowUserInGroup says.
			if (respData.groupInfo != null) {
				// save info
				GroupHelper.saveGroupInfo(respData.groupInfo, true);
			}
		}
	}

}
