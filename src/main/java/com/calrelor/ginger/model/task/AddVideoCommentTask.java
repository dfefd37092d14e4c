/*
 * Posts a new video comment to /Comment/CommentVideo/ and keeps the local record in step. The
 * constructor copies the comment's fields into the request and saves the comment locally before
 * any network call. validate hands the request to a NetworkContext when the network layer asks
 * isAuthRequired. On success, onResult writes the server's comment id and creation time back into
 * the same VideoCommentInfo and saves it again.
 */
package com.calrelor.ginger.model.task;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.VideoCommentInfo;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.video.ProtocolAddVideoCommentReq;
import com.calrelor.ginger.protocol.video.ProtocolAddVideoCommentResp;
import com.calrelor.ginger.protocol.video.ProtocolVideoComment;
import com.calrelor.ginger.util.LogUtils;

public class AddVideoCommentTask extends ApiBase {
    private static final String LOG_TAG = "Mi.ApiAddVideoComment";

    /**
     * Request fields are filled once in the constructor and sent as they are.
     */
    private ProtocolAddVideoCommentReq request = new ProtocolAddVideoCommentReq();

    private VideoCommentInfo videoComment;

    /**
     * videoComment must not be null. The request copies the fields at construction time, so later
     * edits to the object do not reach the request, but onResult still writes to that object.
     */
    public AddVideoCommentTask(VideoCommentInfo videoComment) {
        this.request.content = videoComment.getContent();
        this.request.showTime = videoComment.getShowTime();
        this.request.userId = videoComment.getUserId();
        this.request.videoId = videoComment.getVideoSvrId();
        this.request.x = videoComment.getX();
        this.request.y = videoComment.getY();

        this.videoComment = videoComment;

        // This first save stores the comment before the server's response is known.
        AppFacade.getInstance().getVideoCommentInfoStore().saveComment(this.videoComment);
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_ADD_VIDEO_COMMENT;
    }

    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                // this.request here is the NetworkContext's field, and the task's prepared request
                // is handed over only at this point.
                this.request = AddVideoCommentTask.this.request;

                return true;
            }

            @Override
            public Class<?> getRespClass() {
                return ProtocolAddVideoCommentResp.class;
            }
        };
        this.context.path = "/Comment/CommentVideo/";

        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.info(LOG_TAG, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b",
                errorType, errorCode, context.response == null);

        // Success requires both error values to be zero and a non-null dataNode. respData is then
        // cast to the response type.
        if (0 == errorType
                && 0 == errorCode && context.response != null
                && context.response.dataNode != null) {
            ProtocolAddVideoCommentResp protocolAddVideoCommentResp = (ProtocolAddVideoCommentResp) context.response.respData;
            ProtocolVideoComment protocolVideoComment = protocolAddVideoCommentResp.comment;

            if (protocolVideoComment != null) {
                LogUtils.debug(LOG_TAG, "result: " + "comment id %s",
                        protocolVideoComment.commentId);
                LogUtils.debug(LOG_TAG, "result: " + "video svr id %s",
                        protocolVideoComment.videoId);
                LogUtils.debug(LOG_TAG, "result: " + "content %s", protocolVideoComment.content);
                LogUtils.debug(LOG_TAG, "result: " + "createTime %s",
                        protocolVideoComment.createTime);
                LogUtils.debug(LOG_TAG, "result: " + "showTime %s", protocolVideoComment.showTime);
                LogUtils.debug(LOG_TAG, "result: " + "userId %s", protocolVideoComment.userId);
                LogUtils.debug(LOG_TAG, "result: " + "x %s", protocolVideoComment.x);
                LogUtils.debug(LOG_TAG, "result: " + "y %s", protocolVideoComment.y);

                this.videoComment.setCommentId(protocolVideoComment.commentId);
                // The response time is multiplied by 1000, the inverse of the division by 1000
                // that CheckVideoCommentsTask applies when sending times. For example, 1500 is
                // stored as 1500000.
                this.videoComment.setCreateTime(protocolVideoComment.createTime * 1000);

                // Saving the same object again records the server id and time locally.
                AppFacade.getInstance().getVideoCommentInfoStore().saveComment(this.videoComment);
            } else {
                LogUtils.warn(LOG_TAG, "add video comment FAIL, JSON result NULL");
            }
        }
    }
}
