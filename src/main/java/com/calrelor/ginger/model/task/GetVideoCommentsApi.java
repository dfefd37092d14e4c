/*
 * Fetches the server's comments for one video and caches them locally through the comment store.
 * The constructor builds a request holding one check entry (video id plus create time), validate
 * then wraps that request in a network context for the comment path, and onResult turns each
 * returned comment into a VideoCommentInfo record and saves it per video. Every branch of onResult
 * ends in notifyFinished, so the caller's Runnable is posted once whatever the outcome.
 */
package com.calrelor.ginger.model.task;

import android.os.Handler;
import android.os.Looper;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.VideoCommentInfo;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.video.ProtocolGetVideoCommentsReq;
import com.calrelor.ginger.protocol.video.ProtocolGetVideoCommentsResp;
import com.calrelor.ginger.protocol.video.ProtocolVideoComment;
import com.calrelor.ginger.protocol.video.ProtocolVideoCommentCheck;
import com.calrelor.ginger.protocol.video.ProtocolVideoCommentList;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class GetVideoCommentsApi extends ApiBase {
    private static final String TAG = "Mi.ApiGetVideoComments";

    /**
     * Kept only for the log lines in onResult; the request itself carries its own copy of the
     * value.
     */
    private long videoId;

    private long createTime;

    /**
     * Built when the object is created so the constructor can add its check entry before validate
     * hands the request to the context.
     */
    private ProtocolGetVideoCommentsReq request = new ProtocolGetVideoCommentsReq();

    private Runnable callback;

    /**
     * The request gets exactly one check entry, so the server is asked about a single video and
     * the time passed in.
     */
    public GetVideoCommentsApi(long videoId, long createTime, Runnable callback) {
        ProtocolVideoCommentCheck w = new ProtocolVideoCommentCheck();
        w.videoId = videoId;
        w.createTime = createTime;
        request.videoList.add(w);
        this.videoId = videoId;
        this.createTime = createTime;
        this.callback = callback;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_GET_VIDEO_COMMENTS;
    }

    @Override
    protected boolean validate() {
        // The request is attached only inside isAuthRequired, so the context has no request until
        // that method is called.
        context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                this.request = GetVideoCommentsApi.this.request;
                return true;
            }

            @Override
            public Class<?> getRespClass() {
                return ProtocolGetVideoCommentsResp.class;
            }
        };
        context.path = "/Comment/GetVideoComment/";
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errType, int errCode) {
        LogUtils.info(TAG, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b",
                errType, errCode, context.response == null);
        // Success needs both codes to be zero; any other pair skips parsing and just finishes.
        if (0 == errType && 0 == errCode) {
            // A successful result with no response or no data node is treated as having nothing to
            // store.
            if (context.response == null || context.response.dataNode == null) {
                notifyFinished();
                return;
            }
            ProtocolGetVideoCommentsResp resp = (ProtocolGetVideoCommentsResp) context.response.respData;
            if (resp.commentsList == null || resp.commentsList.isEmpty()) {
                LogUtils.warn(TAG, "get comments FAIL, empty, video id %d, create time %d", videoId, createTime);
                notifyFinished();
                return;
            }
            // A single list is reused across videos and cleared at the start of each one, so each
            // saveAll call gets only that video's comments.
            List<VideoCommentInfo> vcs = new LinkedList<>();
            for (ProtocolVideoCommentList commentList : resp.commentsList) {
                LogUtils.debug(TAG, "--- req id(%d) time(%d), getItemId(%d) ---", videoId, createTime, commentList.videoId);
                vcs.clear();
                if (commentList.comments != null) {
                    LogUtils.debug(TAG, "--- size(%d) ---", commentList.comments.size());
                    for (ProtocolVideoComment comment : commentList.comments) {
                        LogUtils.debug(TAG, "---- comment ---");
                        LogUtils.debug(TAG, "result: comment id %s", comment.commentId);
                        LogUtils.debug(TAG, "result: content %s", comment.content);
                        LogUtils.debug(TAG, "result: createTime %s", comment.createTime);
                        LogUtils.debug(TAG, "result: showTime %s", comment.showTime);
                        LogUtils.debug(TAG, "result: userId %s", comment.userId);
                        LogUtils.debug(TAG, "result: x %s", comment.x);
                        LogUtils.debug(TAG, "result: y %s", comment.y);

                        VideoCommentInfo vc;
                        // An existing row with the same video and comment id is reused, so a
                        // comment fetched again overwrites the stored record instead of adding a
                        // second one.
                        vc = AppFacade.getInstance().getVideoCommentInfoStore()
                                .getByVideoAndCommentId(commentList.videoId, comment.commentId);
                        if (vc == null) {
                            vc = new VideoCommentInfo();
                        }
                        // The server value is multiplied by 1000L in long arithmetic, turning
                        // seconds into milliseconds; for example 5 becomes 5000.
                        vc.setCreateTime(comment.createTime * 1000L);
                        vc.setCommentId(comment.commentId);
                        vc.setShowTime(comment.showTime);
                        vc.setContent(comment.content);
                        vc.setUserId(comment.userId);
                        vc.setX(comment.x);
                        vc.setY(comment.y);
                        vc.setVideoSvrId(commentList.videoId);
                        vcs.add(vc);
                    }
                    // Saved once per video rather than once per comment; a video whose comment
                    // list is null saves nothing.
                    AppFacade.getInstance().getVideoCommentInfoStore().saveAll(vcs);
                }
            }
            notifyFinished();
        } else {
            notifyFinished();
        }
    }

    /**
     * The callback is posted to the current thread's looper, so it runs after onResult returns
     * rather than inside it.
     */
    private void notifyFinished() {
        if (callback != null) {
            new Handler(Looper.myLooper()).post(callback);
        }

    }
}
