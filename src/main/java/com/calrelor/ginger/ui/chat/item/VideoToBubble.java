/*
 * Binds a video chat bubble whose video info may be found by server id or by local id, falling
 * back to an empty VideoInfo. The thumbnail prefers a cover file on disk, derived from the video
 * path, and otherwise uses the thumb URL. Tapping the thumbnail opens VideoPlayerActivity only
 * when the message status is 0, but the analytics event is logged for every tap.
 */
package com.calrelor.ginger.ui.chat.item;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.dao.VideoInfo;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.model.task.VideoLogic;
import com.calrelor.ginger.ui.video.VideoPlayerActivity;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class VideoToBubble extends ChatBaseItem {

    private static final String logTag = "Ginger.ChatVideoTo";

    @Override
    protected int getLayoutResId() { return R.layout.chat_video_to; }

    @Override
    public ChatBaseViewHolder createHolder(ViewGroup parent) {
        return new VideoToHolder(parent);
    }

    @Override
    public void bindContent(ChatBaseViewHolder holder, int pos,
            final Message msg, MessageData data, User talker) {
        VideoToHolder iholder = (VideoToHolder)holder;

        VideoInfo info = AppFacade.getInstance().getVideoInfoStore()
                .getBySvrId(data.videoId);
        // The server id lookup is tried first, and the local id lookup covers the case where no
        // stored info matches the server id.
        if (null == info) {
            info = AppFacade.getInstance().getVideoInfoStore()
                    .getByLocalId(data.videoLocalId);
        }
        if (null == info) {
            info = new VideoInfo();
        }
        LogUtils.info(logTag, "video localId %d, svrId %d, video[%d*%d, %s], thumb[%d*%d, %s]",
                info.getId(), info.getVideoSvrId(),
                info.getVideoWidth(), info.getVideoHeight(), info.getVideoUrl(),
                info.getThumbWidth(), info.getThumbHeight(), info.getThumbUrl());

        adjustThumbSize(iholder.thumbView, info.getThumbWidth(),
                info.getThumbHeight(), msg.getImgPath());

        // The cover path is derived from the video's path through VideoLogic; if a file exists
        // there, it wins over the remote thumb.
        String cover = VideoLogic.getCoverPath(VideoLogic.getVideoPath(info));
        if (FileUtils.fileExists(cover)) {
            iholder.thumbView.setImageURI(Uri.fromFile(new File(cover)));
        } else {
            Uri thumbUrl = null;
            // Uri.parse throws on a null thumb URL; the exception is swallowed and null is passed
            // on, which clears the image.
            try {
                thumbUrl = Uri.parse(info.getThumbUrl());
            } catch (Exception e) {}
            iholder.thumbView.setImageURI(thumbUrl);
        }

        iholder.thumbView.setTag(R.id.video_talker_id, msg.getTalker());
        iholder.thumbView.setTag(R.id.video_talker_type, msg.getTalkerType());
        iholder.thumbView.setTag(R.id.video_local_id, info.getId());
        iholder.thumbView.setTag(R.id.video_svr_id, info.getVideoSvrId());
        // The listener reads the status from the captured msg at click time, while the ids come
        // from the tags set just above.
        iholder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 0 opens the player; with any other status the tap only logs the
                // event.
                switch(msg.getStatus()) {
                    case 0: {
                        Intent intent = new Intent(v.getContext(), VideoPlayerActivity.class);
                        intent.putExtra("intent_talker_id", (Long)v.getTag(R.id.video_talker_id));
                        intent.putExtra("intent_talker_type", (Integer)v.getTag(R.id.video_talker_type));
                        intent.putExtra("intent_video_svr_id", (Long)v.getTag(R.id.video_svr_id));
                        intent.putExtra("intent_video_local_id", (Long)v.getTag(R.id.video_local_id));
                        v.getContext().startActivity(intent);
                    }
                    break;
                }

                MobclickAgent.onEvent(v.getContext(), "VideoPlayClick");
            }
        });
    }

    public static class VideoToHolder extends ChatBaseViewHolder {
        public SimpleDraweeView thumbView;

        public VideoToHolder(View v) {
            super(v);

            thumbView = (SimpleDraweeView)v.findViewById(R.id.img_iv);
        }
    }
}
