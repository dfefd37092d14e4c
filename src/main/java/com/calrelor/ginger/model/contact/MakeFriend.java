/*
 * Sends a friend request with a greeting to one user and, when the server reports the friendship
 * is both accepted and mutual, turns the stored user into a friend and queues a SyncContact to
 * refresh contacts. The request is filled in the constructor and handed over in isAuthRequired.
 * isSuccess reports the server's result flag once the call has completed.
 */
package com.calrelor.ginger.model.contact;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.user.ProtocolMakeFriendReq;
import com.calrelor.ginger.protocol.user.ProtocolMakeFriendResp;
import com.calrelor.ginger.util.LogUtils;

public class MakeFriend extends ApiBase {

    private static final String TAG = "Ginger.ApiMakeFriend";
    /**
     * Built once in the constructor; onResult reads userId from it to find the local user.
     */
    private ProtocolMakeFriendReq request = new ProtocolMakeFriendReq();
    private boolean success = false;

    public MakeFriend(long userId, String words) {
        request.userId = userId;
        request.words = words;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_MAKE_FRIEND;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {

            @Override
            public Class<?> getRespClass() {
                return ProtocolMakeFriendResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                request = MakeFriend.this.request;
                return true;
            }
        };
        context.path = "/User/MakeFriends/";
        return true;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void onResult(NetworkContext context, int errorType,
            int errorCode) {
        LogUtils.debug(
                TAG,
                "onNetworkResp errorType:" + errorType + "  errorCode:"
                        + errorCode + "  resp null?"
                        + (context.response == null));
        if (errorType == 0
                && errorCode == 0
                && context.response != null
                && context.response.respData != null) {
            ProtocolMakeFriendResp resp = (ProtocolMakeFriendResp) context.response.respData;
            LogUtils.info(TAG,
                    "make friend with %s, eachother %B result %B",
                    request.userId, resp.eachother, resp.result);
            // success mirrors resp.result for isSuccess; it stays false when the call fails or
            // returns no body.
            success = resp.result;
            // Only when both eachother and result are true is the local record changed; a
            // one-sided request just sets success. A missing local user is logged, and the
            // SyncContact is queued in either case.
            if (resp.eachother && resp.result) {
                // need to update user type as friend in database
                User user = AppFacade
                        .getInstance()
                        .getUserStore()
                        .getUser(
                                request.userId);
                if (user == null) {
                    LogUtils.warn(TAG, "get user NULL, id:%s",
                            request.userId);
                } else {
                    // The type string "friend" is what UserLogic.isFriend tests, ignoring case.
                    user.setType("friend");
                    AppFacade.getInstance().getUserStore()
                            .saveUser(user);
                }
                AppFacade
                        .getInstance()
                        .getApiQueue()
                        .enqueue(new SyncContact());
            }
        }
    }
}
