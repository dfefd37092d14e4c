/*
 * Binds a video chat bubble. It looks up stored video info by the server id in the message data,
 * sizes and fills the thumbnail, and opens VideoPlayerActivity when the thumbnail is tapped. The
 * ids the player needs are stored as view tags on the thumbnail at bind time, and the click
 * listener reads them back from the tapped view. Every click also logs an analytics event.
 */
package com.calrelor.ginger.ui.chat.item;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.dao.VideoInfo;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.ui.video.VideoPlayerActivity;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class VideoFromBubble extends ChatBaseItem {

    private static final String logTag = "Ginger.ChatVideoFrom";

    @Override
    protected int getLayoutResId() { return R.layout.chat_video_from; }

    @Override
    public ChatBaseViewHolder createHolder(ViewGroup parent) {
        return new VideoFromHolder(parent);
    }

    @Override
    public void bindContent(ChatBaseViewHolder holder, int pos,
            Message msg, MessageData data, User talker) {
        VideoFromHolder iholder = (VideoFromHolder)holder;

        VideoInfo info = AppFacade.getInstance().getVideoInfoStore()
                .getBySvrId(data.videoId);
        // With no stored info an empty VideoInfo is used, so the getters below can still be
        // called.
        if (null == info) {
            info = new VideoInfo();
        }
        LogUtils.info(logTag, "video[%d*%d, %s], thumb[%d*%d, %s]",
                info.getVideoWidth(), info.getVideoHeight(), info.getVideoUrl(),
                info.getThumbWidth(), info.getThumbHeight(), info.getThumbUrl());

        // The thumb view is sized from the stored thumb dimensions and the message's image path
        // before any image is set.
        adjustThumbSize(iholder.thumbView, info.getThumbWidth(),
                info.getThumbHeight(), msg.getImgPath());

        // An empty thumb URL clears the view's current image.
        if (!TextUtils.isEmpty(info.getThumbUrl())) {
            iholder.thumbView.setImageURI(Uri.parse(info.getThumbUrl()));
        } else {
            iholder.thumbView.setImageURI((Uri) null);
        }

        iholder.thumbView.setTag(R.id.video_talker_id, msg.getTalker());
        iholder.thumbView.setTag(R.id.video_talker_type, msg.getTalkerType());
        iholder.thumbView.setTag(R.id.video_svr_id, info.getVideoSvrId());
        iholder.thumbView.setTag(R.id.video_local_id, info.getId());
        // A new listener is set on every bind, replacing the one left from the holder's previous
        // message.
        iholder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), VideoPlayerActivity.class);
                intent.putExtra("intent_talker_id", (Long)v.getTag(R.id.video_talker_id));
                intent.putExtra("intent_talker_type", (Integer)v.getTag(R.id.video_talker_type));
                intent.putExtra("intent_video_svr_id", (Long)v.getTag(R.id.video_svr_id));
                intent.putExtra("intent_video_local_id", (Long)v.getTag(R.id.video_local_id));
                v.getContext().startActivity(intent);

                MobclickAgent.onEvent(v.getContext(), "VideoPlayClick");
            }
        });
    }

    public static class VideoFromHolder extends ChatBaseViewHolder {
        public SimpleDraweeView thumbView;

        public VideoFromHolder(View v) {
            super(v);

            thumbView = (SimpleDraweeView)v.findViewById(R.id.img_iv);
        }
    }
}
