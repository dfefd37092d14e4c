/*
 * Builds local file paths for videos and covers, and runs the periodic check for new video
 * comments. checkNewComments takes the due memos from the memo store and queues a
 * CheckVideoCommentsTask. Its callback merges the returned ids into a memo list kept as JSON in
 * the push config, flags each listed conversation and sets its last message text to the video
 * entrance string. The list is then written back to the push config.
 */
package com.calrelor.ginger.model.task;

import android.text.TextUtils;

import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.StoragePaths;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.conversation.ConversationFlags;
import com.calrelor.ginger.model.dao.VideoCommentMemo;
import com.calrelor.ginger.model.dao.VideoInfo;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class VideoLogic {
    private static final String TAG = "Ginger.VideoLogic";

    public static String getVideoPath(VideoInfo videoInfo){
        if(videoInfo == null){
            return "";
        }
        // The file is named by local id, so id 42 gives videoDir + "42.mp4"; a null video yields
        // an empty string.
        return StoragePaths.videoDir + videoInfo.getId() + ".mp4";
    }

    public static String getCoverPath(String coverPath){
        // Empty or null input returns an empty string instead of ".jpg".
        if(TextUtils.isEmpty(coverPath)){
            return "";
        }
        return coverPath + ".jpg";
    }

    public static void checkNewComments(){
        List<VideoCommentMemo> memos = AppFacade.getInstance().getVideoCommentMemoStore().listPendingChecks();
        LogUtils.info(TAG, "checkVideoNewComment size:%s", memos == null ? "null" : memos.size());
        // Nothing is queued when no memo is due, so this can be called often without creating
        // tasks.
        if(memos != null && !memos.isEmpty()){
            CheckVideoCommentsTask task = new CheckVideoCommentsTask(memos,
                    new CheckVideoCommentsTask.CheckVideoCommentsCallback() {
                        @Override
                        public void onCommentsChecked(List<Long> newCommentIds) {
                            if(newCommentIds != null && !newCommentIds.isEmpty()){
                                String memoStr = AppFacade.getInstance().getPushConfig()
                                        .getString(ConfigStore.ConfigKey.VIDEO_COMMENT_MOME, "");
                                VideoCommentMemoList memoList;
                                // A missing stored string or one that fails to parse both start
                                // from an empty list, so earlier entries are dropped on a parse
                                // error.
                                if(TextUtils.isEmpty(memoStr)){
                                    memoList = new VideoCommentMemoList();
                                    memoList.memos = new LinkedList<VideoCommentMemo>();
                                } else {
                                    try {
                                        memoList = AppFacade.getInstance().getObjectMapper()
                                                .readValue(memoStr, VideoCommentMemoList.class);
                                    } catch (Exception e) {
                                        LogUtils.error(TAG, "parseFromJSON fail, %s", e.getMessage());
                                        memoList = new VideoCommentMemoList();
                                        memoList.memos = new LinkedList<VideoCommentMemo>();
                                    }
                                }
                                VideoCommentMemo memo;
                                boolean contains;
                                for (Long g : newCommentIds) {
                                    contains = false;
                                    for (VideoCommentMemo m : memoList.memos) {
                                        // Each returned id is compared with the memo's video
                                        // server id and later looked up with getByVideoId, so
                                        // these values act as video ids; the null check keeps a
                                        // null entry from throwing.
                                        contains = g == null ? m.getVideoSvrId() == null : g.equals(m.getVideoSvrId());
                                        if (contains) {
                                            break;
                                        }
                                    }
                                    if (!contains) {
                                        // The memo is fetched from the store only for ids not
                                        // already in the persisted list, which avoids duplicate
                                        // entries.
                                        memo = AppFacade.getInstance().getVideoCommentMemoStore().getByVideoId(g);
                                        memoList.memos.add(memo);
                                    }
                                }
                                // Runs over the whole merged list, so conversations from earlier
                                // rounds are flagged and relabelled again each time.
                                for (VideoCommentMemo mm : memoList.memos) {
                                    ConversationFlags.addFlag(AppFacade.getInstance()
                                            .getConversationStore().getConversation(mm.getTalkerId(), mm.getTalkerType()),
                                            1);
                                    AppFacade.getInstance().getCache()
                                            .setLastMessageText(mm.getTalkerId(), mm.getTalkerType(),
                                                    MiApplication.getInstance().getString(R.string.video_entrance));
                                }
                                // If serialization throws, memoStr still holds the string read
                                // earlier, and that unchanged value is written back.
                                try {
                                    memoStr = AppFacade.getInstance().getObjectMapper().writeValueAsString(memoList);
                                } catch (Exception e) {
                                    LogUtils.error(TAG, "toJSON fail, %s", e.getMessage());
                                }
                                LogUtils.info(TAG, "new commentIds %s, memoStr %s",
                                        newCommentIds, memoStr);
                                AppFacade.getInstance().getPushConfig()
                                        .put(ConfigStore.ConfigKey.VIDEO_COMMENT_MOME, memoStr);
                            }

                        }
                    });
            AppFacade.getInstance().getApiQueue().enqueue(task);
        }
    }
}
