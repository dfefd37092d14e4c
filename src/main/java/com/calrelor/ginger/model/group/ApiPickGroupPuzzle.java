/*
 * Asks the server to pick a puzzle for a given group and cover, and keeps the picked puzzle id and
 * whether it is new. Both stay at -1 and false until a successful reply is handled.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolPickGroupPuzzleReq;
import com.calrelor.ginger.protocol.group.ProtocolPickGroupPuzzleResp;
import com.calrelor.ginger.util.LogUtils;

public class ApiPickGroupPuzzle extends ApiBase {

    private static final String TAG = "Ginger.ApiPickGroupPuzzle";

    private ProtocolPickGroupPuzzleReq request = new ProtocolPickGroupPuzzleReq();

    /**
     * Remains -1 after a failed call, so a caller can tell that no puzzle was picked.
     */
    private int puzzleId = -1;
    private boolean isNew = false;

    public ApiPickGroupPuzzle(long groupId, long coverId) {
        this.request.groupId = groupId;
        this.request.coverId = coverId;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_PICK_PUZZLE;
    }

    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolPickGroupPuzzleResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                // Unlike most requests in this package, this one sets the request through the
                // outer context explicitly.
                ApiPickGroupPuzzle.this.context.request = ApiPickGroupPuzzle.this.request;
                return true;
            }
        };

        this.context.path = "/Group/PickPuzzle/";
        return true;
    }

    public int getPuzzleId() {
        return this.puzzleId;
    }

    public boolean isNew() {
        return this.isNew;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode + "  resp null?" + (context.response == null));
        if (errorType == 0 && errorCode == 0
                && context.response != null && context.response.respData != null) {
            ProtocolPickGroupPuzzleResp resp = (ProtocolPickGroupPuzzleResp) context.response.respData;
            if (null != resp) {
                LogUtils.info(TAG, "Cover Id:%d", resp.coverId);
                LogUtils.info(TAG, "Puzzle Id:%s", resp.puzzleId);
                LogUtils.info(TAG, "Is New:%s", resp.isNew);

                // Both values are copied from the reply as they are, with no range check.
                this.puzzleId = resp.puzzleId;
                this.isNew = resp.isNew;
            }
        }
    }
}
