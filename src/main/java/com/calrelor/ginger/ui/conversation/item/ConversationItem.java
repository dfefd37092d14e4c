package com.calrelor.ginger.ui.conversation.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;

/**
 * Holder for one conversation row. Each child view is looked up once here, so binding a row does
 * not repeat findViewById.
 */
public class ConversationItem {
    private static final String TAG = "Ginger.ConversationItem";

    public static final class ConversationViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public View groupShapeView;
        public TextView nicknameView;
        public TextView contentView;
        public TextView timeView;
        public ImageView muteIcon;
        public ImageView statusIcon;
        public TextView statusView;
        public TextView unreadCountView;
        public ImageView unreadDot;

        /**
         * An id absent from the row layout leaves its field null. A view of another type makes the
         * cast throw.
         */
        public ConversationViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar_iv);
            groupShapeView = itemView.findViewById(R.id.group_shape);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname_tv);
            contentView = (TextView) itemView.findViewById(R.id.content_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            muteIcon = (ImageView) itemView.findViewById(R.id.mute_iv);
            statusIcon = (ImageView) itemView.findViewById(R.id.status_iv);
            statusView = (TextView) itemView.findViewById(R.id.status_tv);
            unreadCountView = (TextView) itemView.findViewById(R.id.unread_count_tv);
            unreadDot = (ImageView) itemView.findViewById(R.id.unread_dot);
        }
    }
}
