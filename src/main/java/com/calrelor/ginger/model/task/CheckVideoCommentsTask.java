/*
 * Asks the server for comments newer than those stored locally for a set of videos, saves the new
 * ones and reports which videos gained comments. The constructor builds one check entry per memo,
 * using the latest stored comment time divided by 1000. onResult stores unseen comments per video
 * and marks videos checked in the memo store. It then posts the callback to the main thread with
 * the ids of videos that received new comments. Every branch of onResult ends by calling
 * notifyCallback.
 */
package com.calrelor.ginger.model.task;

import android.os.Handler;
import android.os.Looper;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.VideoCommentInfo;
import com.calrelor.ginger.model.dao.VideoCommentMemo;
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

/**
 * 检查视频评论变化
 */
public class CheckVideoCommentsTask extends ApiBase {
    /**
     * Receives the ids of videos that gained at least one new comment. The list is empty when
     * nothing new arrived or the request failed.
     */
    public interface CheckVideoCommentsCallback {
        void onCommentsChecked(List<Long> updatedVideoIdList);
    }

    private static final String LOG_TAG = "Mi.ApiCheckVideoComments";

    private ProtocolGetVideoCommentsReq request = new ProtocolGetVideoCommentsReq();

    /**
     * Filled during onResult, and this same list object is what the callback receives.
     */
    private List<Long> checkedVideoIds = new LinkedList<Long>();

    private CheckVideoCommentsCallback callback;

    /**
     * videoCommentMemoList must not be null, and each memo adds one entry to the request.
     */
    public CheckVideoCommentsTask(List<VideoCommentMemo> videoCommentMemoList,
            CheckVideoCommentsCallback callback) {
        for (VideoCommentMemo videoCommentMemo : videoCommentMemoList) {
            ProtocolVideoCommentCheck videoComment = new ProtocolVideoCommentCheck();
            videoComment.videoId = videoCommentMemo.getVideoSvrId();
            // Dividing by 1000 matches the multiplication by 1000 applied to incoming times. For
            // example, 1500000 is sent as 1500.
            videoComment.createTime = AppFacade.getInstance().getVideoCommentInfoStore()
                    .getLatestCreateTime(videoCommentMemo.getVideoSvrId()) / 1000;

            this.request.videoList.add(videoComment);

            LogUtils.info(LOG_TAG, "check video comment, id:%d createTime:%d", videoComment.videoId,
                    videoComment.createTime);
        }

        this.callback = callback;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_CHECK_VIDEO_COMMENTS;
    }

    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                // Hands the task's prepared request to the context only when the network layer
                // asks for it.
                this.request = CheckVideoCommentsTask.this.request;

                return true;
            }

            @Override
            public Class<?> getRespClass() {
                return ProtocolGetVideoCommentsResp.class;
            }
        };
        this.context.path = "/Comment/GetVideoComment/";

        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.info(LOG_TAG, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b",
                errorType, errorCode, context.response == null);

        // Error values of zero lead to the success path, and the final else handles any error.
        if (0 == errorType
                && 0 == errorCode) {
            if (context.response == null || context.response.dataNode == null) {
                // notifyCallback only posts, so the callback runs later on the main thread, with
                // an empty list here. Every requested video is still marked checked.
                this.notifyCallback();
                for (ProtocolVideoCommentCheck videoCommentCheck : this.request.videoList) {
                    AppFacade.getInstance().getVideoCommentMemoStore()
                            .markChecked(videoCommentCheck.videoId);
                }
                return;
            }

            ProtocolGetVideoCommentsResp protocolGetVideoCommentsResp = (ProtocolGetVideoCommentsResp) context.response.respData;

            if (protocolGetVideoCommentsResp.commentsList == null
                    || protocolGetVideoCommentsResp.commentsList.isEmpty()) {
                // An empty comment list means nothing is new. The callback gets an empty list and
                // every requested video is marked checked.
                this.notifyCallback();
                for (ProtocolVideoCommentCheck videoCommentCheck : this.request.videoList) {
                    AppFacade.getInstance().getVideoCommentMemoStore()
                            .markChecked(videoCommentCheck.videoId);
                }
                return;
            }

            // One list is reused for each video, and it is cleared at the top of each iteration.
            List<VideoCommentInfo> videoCommentList = new LinkedList<VideoCommentInfo>();
            for (ProtocolVideoCommentList commentList : protocolGetVideoCommentsResp.commentsList) {
                LogUtils.debug(LOG_TAG, "--- getItemId(%d) ---", commentList.videoId);

                // Without this clear, comments gathered for the previous video would be saved
                // again.
                videoCommentList.clear();

                if (commentList.comments != null) {
                    LogUtils.debug(LOG_TAG, "--- size(%d) ---", commentList.comments.size());
                } else {
                    // A video whose comments field is null is skipped without being marked
                    // checked.
                    continue;
                }

                for (ProtocolVideoComment protocolVideoComment : commentList.comments) {
                    LogUtils.debug(LOG_TAG, "---- comment ---");
                    LogUtils.debug(LOG_TAG, "result: " + "comment id %s",
                            protocolVideoComment.commentId);
                    LogUtils.debug(LOG_TAG, "result: " + "content %s",
                            protocolVideoComment.content);
                    LogUtils.debug(LOG_TAG, "result: " + "createTime %s",
                            protocolVideoComment.createTime);
                    LogUtils.debug(LOG_TAG, "result: " + "showTime %s",
                            protocolVideoComment.showTime);
                    LogUtils.debug(LOG_TAG, "result: " + "userId %s", protocolVideoComment.userId);
                    LogUtils.debug(LOG_TAG, "result: " + "x %s", protocolVideoComment.x);
                    LogUtils.debug(LOG_TAG, "result: " + "y %s", protocolVideoComment.y);

                    // Comments already stored under this video and comment id are skipped, so
                    // repeated checks do not add duplicate rows.
                    if (null == AppFacade.getInstance().getVideoCommentInfoStore()
                            .getByVideoAndCommentId(commentList.videoId, protocolVideoComment.commentId)) {
                        VideoCommentInfo videoComment = new VideoCommentInfo();
                        // Seconds from the server become milliseconds. For example, 1500 becomes
                        // 1500000.
                        videoComment.setCreateTime(protocolVideoComment.createTime * 1000);
                        videoComment.setCommentId(protocolVideoComment.commentId);
                        videoComment.setShowTime(protocolVideoComment.showTime);
                        videoComment.setContent(protocolVideoComment.content);
                        videoComment.setUserId(protocolVideoComment.userId);
                        videoComment.setX(protocolVideoComment.x);
                        videoComment.setY(protocolVideoComment.y);
                        videoComment.setVideoSvrId(commentList.videoId);

                        videoCommentList.add(videoComment);
                    } else {
                        LogUtils.debug(LOG_TAG, "existed!!!");
                    }
                }

                // Only videos that gained new comments are reported; every returned video is
                // marked checked, whether or not it gained comments.
                if (!videoCommentList.isEmpty()) {
                    AppFacade.getInstance().getVideoCommentInfoStore().saveAll(videoCommentList);
                    this.checkedVideoIds.add(commentList.videoId);
                }
                AppFacade.getInstance().getVideoCommentMemoStore().markChecked(commentList.videoId);
            }

            // Requested videos that are absent from commentsList are not marked checked on this
            // path, unlike in the empty and error branches.
            this.notifyCallback();
        } else {
            // On error the callback still fires with an empty list, and all requested videos are
            // marked checked.
            this.notifyCallback();
            for (ProtocolVideoCommentCheck videoCommentCheck : this.request.videoList) {
                AppFacade.getInstance().getVideoCommentMemoStore().markChecked(videoCommentCheck.videoId);
            }
        }
    }

    /**
     * Does nothing without a callback. Posting through a Handler on the main Looper delivers the
     * result on the UI thread, whatever thread onResult runs on.
     */
    private void notifyCallback() {
        if (this.callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // checkedVideoIds is read when the runnable runs, not when it is posted.
                    CheckVideoCommentsTask.this.callback.onCommentsChecked(CheckVideoCommentsTask.this.checkedVideoIds);
                }
            });
        }
    }
}
