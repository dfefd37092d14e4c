/*
 * Asks the server to end a friendship with one user and, when the server confirms, marks that user
 * as a stranger locally. validate prepares the context with the delete-friend path, and the
 * request carrying userId is built inside isAuthRequired. The outcome is kept in friendDeleted for
 * callers to read after the call completes.
 */
package com.calrelor.ginger.model.contact;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.user.ProtocolDelFriendReq;
import com.calrelor.ginger.protocol.user.ProtocolDelFriendResp;
import com.calrelor.ginger.util.LogUtils;

public class DeleteFriend extends ApiBase {

    private boolean friendDeleted = false;
    private long userId;

    public DeleteFriend(long userId) {
        this.userId = userId;
    }

    @Override
    public void onResult(NetworkContext context, int errorType,
            int errorCode) {
        LogUtils.debug(
                logTag,
                "onNetworkResp errorType:" + errorType + "  errorCode:"
                        + errorCode + "  resp null?"
                        + (context.response == null));
        // Only an error-free response with a body is read; otherwise, and when result is null,
        // friendDeleted stays false. A true result also resets the conversation's unread count
        // through markAsStranger.
        if (errorType == 0
                && errorCode == 0
                && context.response != null
                && context.response.respData != null) {
            ProtocolDelFriendResp resp = (ProtocolDelFriendResp) context.response.respData;
            if (resp.result != null) {
                friendDeleted = resp.result;
                if (friendDeleted) {
                    UserLogic.markAsStranger(userId);
                }
            }
        }
    }

    /**
     * False until a response confirms the deletion.
     */
    public boolean isFriendDeleted() {
        return friendDeleted;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_DELETE_FRIEND;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {

            @Override
            public Class<?> getRespClass() {
                return ProtocolDelFriendResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                ProtocolDelFriendReq req = new ProtocolDelFriendReq();
                req.userId = userId;
                request = req;
                return true;
            }
        };
        context.path = "/User/DeleteFriend/";
        return true;
    }

}
