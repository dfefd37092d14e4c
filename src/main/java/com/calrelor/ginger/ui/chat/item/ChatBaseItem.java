/*
 * Renders one kind of chat row: createItemView builds the row view and its holder, and bind fills
 * it for a message. createItemView picks the chat_base_item_from or chat_base_item_to frame by the
 * parity of the factory type, nests the subclass's content layout in msg_content_area, then calls
 * createHolder. bind parses the message's JSON data and resolves the user to display. It then lets
 * ChatBaseViewHolder set the shared parts (nickname, avatar, send state, time header) before
 * calling the subclass's bindContent for the type-specific content.
 */
package com.calrelor.ginger.ui.chat.item;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.message.Constants;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalInfoActivity;
import com.calrelor.ginger.util.BitmapUtils;
import com.calrelor.ginger.util.DateTimeUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class ChatBaseItem {
    public static final String TAG = "Ginger.ChatBaseItem";

    public final void bind(ChatBaseViewHolder holder, int position,
                           Message prevDao, Message dao, Message nextDao) {
        // The payload is parsed from the message's JSON on each bind, and the same MessageData
        // goes to both binding steps below.
        MessageData data = MessageData.fromJson(
                AppFacade.getInstance().getObjectMapper(), dao.getData());

        User user = null;
        // System messages get no user, so bindMessage falls back to the numeric talker as nickname
        // and to the default avatar. With sendType 1 the user is looked up by data.talker; any
        // other sendType shows the logged-in user.
        if(! "system".equals(dao.getType())) {
            if (dao.getSendType() == 1) {
                user = AppFacade.getInstance().getContactService().getUser(data.talker, null);
            } else {
                user = AppFacade.getInstance().getContactService().getUser(
                        AppFacade.getInstance().getLoginUserId(), null);
            }
        }
        // prevDao is only used here, to decide whether the time header shows.
        holder.bindMessage(user, prevDao, dao, data);
        bindContent(holder, position, dao, data, user);
    }

    /**
     * type is the factory's view type: odd values get the chat_base_item_from frame, even ones
     * chat_base_item_to. When hasItemLayout() is false or getLayoutResId() is not positive (the
     * default -1), no frame is inflated and createHolder receives the RecyclerView parent itself.
     */
    public final ChatBaseViewHolder createItemView(ViewGroup parent, int type) {
        ChatBaseViewHolder holder = null;

        if (hasItemLayout() && getLayoutResId()>0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup itemView = null;

            if (ChatItemFactory.isSelfSent(type)) {
                itemView = (ViewGroup) inflater.inflate(R.layout.chat_base_item_from, parent, false);
                ViewGroup vg = (ViewGroup)itemView.findViewById(R.id.msg_content_area);
                vg.addView(inflater.inflate(getLayoutResId(), vg, false));
            } else {
                itemView = (ViewGroup) inflater.inflate(R.layout.chat_base_item_to, parent, false);
                ViewGroup vg = (ViewGroup)itemView.findViewById(R.id.msg_content_area);
                // Unlike the branch above, the content goes in at index 0, ahead of any children
                // the to-frame already has in msg_content_area.
                vg.addView(inflater.inflate(getLayoutResId(), vg, false), 0);
            }
            holder = createHolder(itemView);

        } else {
            holder = createHolder(parent);
        }

        return holder;
    }

    /**
     * If no item layout, override this method and return false
     */
    protected boolean hasItemLayout() {
        return true;
    }

    /**
     * Override this method to return the item layout id
     * If has content but no item layout, return -1
     */
    protected int getLayoutResId() {
        return -1;
    }

    /**
     * Fixes the width at chat_img_thumb_width and scales the height to keep the aspect ratio;
     * layout params are reassigned only when they change, so rebinding the same size requests no
     * new layout. A null argument leaves the view untouched, and non-positive sizes are replaced
     * by the bounds read from the local image file.
     */
    public static void adjustThumbSize(View thumbView, Integer width, Integer height, String imgLocalPath) {
        if (thumbView == null || width == null || height == null) {
            return;
        }
        ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
        int maxWidth = thumbView.getResources().getDimensionPixelSize(R.dimen.chat_img_thumb_width);

        if (width<=0 || height<=0) {
            BitmapFactory.Options rc = BitmapUtils.readImageBounds(imgLocalPath);
            width = rc.outWidth;
            height = rc.outHeight;
        }
        // The ratio checks use integer division, so only a side at least three times the other
        // counts as too flat. With maxWidth 200, a 100*350 thumb gives 350/100 = 3 and becomes a
        // 200*200 square, while 100*250 gives 2 and is kept.
        if (width<=0 || height<=0 || (height/width >2) || (width/height >2)) {
            // img size unknown or too "flat"
            if (lp.width != maxWidth || lp.height != maxWidth) {
                lp.width = maxWidth;
                lp.height = maxWidth;
                thumbView.setLayoutParams(lp);
            }
        } else {
            // size is ok
            int realWidth = maxWidth;
            // Example: maxWidth 200 and a 400*300 thumb give 300*200/400 = 150, so the view
            // becomes 200*150.
            int realHeight = height * maxWidth / width;
            if (lp.width != realWidth || lp.height != realHeight) {
                lp.width = realWidth;
                lp.height = realHeight;
                thumbView.setLayoutParams(lp);
            }
        }
    }

    protected abstract void bindContent(ChatBaseViewHolder holder, int position,
                                        Message dao, MessageData data, User user);

    protected abstract ChatBaseViewHolder createHolder(ViewGroup parent);

    /**
     * Holds the views shared by every row frame; any of them may be absent from a layout, since
     * findViewById then returns null, which is why each use below is null-checked.
     */
    public static class ChatBaseViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView nickname;
        public ProgressBar sendingProgress;
        public View sendFailView;
        public TextView timeView;

        public ChatBaseViewHolder(View v) {
            super(v);
            avatar = (SimpleDraweeView) v.findViewById(R.id.msg_avatar_iv);
            nickname = (TextView)  v.findViewById(R.id.msg_nickname_tv);
            sendingProgress = (ProgressBar) v.findViewById(R.id.sending_pb);
            sendFailView = v.findViewById(R.id.sendfail_iv);
            timeView = (TextView)  v.findViewById(R.id.msg_time_tv);
        }

        public void bindMessage(User user, Message prevDao, Message dao, MessageData data) {
            if (data == null || dao == null) {
                return;
            }
            if (nickname != null) {
                if (dao.getTalkerType() == 1) {
                    // The ternary binds as user != null ? nickname : ("" + talker), so without a
                    // user the numeric talker id is shown as text.
                    nickname.setText(user != null? user.getNickname() : "" + data.talker);
                } else {
                    nickname.setVisibility(View.GONE);
                }
            }

            if (avatar != null) {
                if (user != null && (!TextUtils.isEmpty(user.getAvatarUrl()))) {
                    avatar.setImageURI(Uri.parse(user.getAvatarUrl()));
                } else {
                    avatar.setImageURI(ProtocolConstants.DEFAULT_URI);
                }

                // Rows with sendType 0 get no avatar tap action; others open the personal info
                // screen through avatarClickListener, which reads the tags set next.
                if (dao.getSendType() == 0) {
                    avatar.setOnClickListener(null);
                } else {
                    avatar.setOnClickListener(avatarClickListener);
                }
                // A positive data.talker is taken as the person and the message's own talker as
                // the group id; otherwise the message's talker is the person and the group tag is
                // not written.
                if (data.talker > 0L) {
                    avatar.setTag(R.id.talker, data.talker);
                    avatar.setTag(R.id.group, dao.getTalker());

                } else {
                    avatar.setTag(R.id.talker, dao.getTalker());
                }
            }

            if (sendFailView != null) {
                sendFailView.setVisibility(
                        (Constants.Codes.STATE_FAILED == dao.getStatus())?
                                View.VISIBLE : View.GONE);
            }

            if (sendingProgress != null) {
                sendingProgress.setVisibility(
                        (Constants.Codes.STATE_SENDING == dao.getStatus())?
                                View.VISIBLE : View.GONE);
            }

            if (timeView != null) {
                // A first row (prevDao null) always shows the header. Example: previous at 0 ms,
                // this one at 299999 ms hides it, at 300001 ms it shows a relative time. A
                // negative gap also hides it.
                if (prevDao != null && dao.getTime() - prevDao.getTime() <= 300*1000) {
                    // within 5 minutes
                    timeView.setVisibility(View.GONE);
                } else {
                    timeView.setText(
                            DateTimeUtils.formatRelativeTime(timeView.getContext(),
                                    dao.getTime(), false));
                    timeView.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setSendFailListener(View.OnClickListener listener, Object tag) {
            if (sendFailView != null) {
                sendFailView.setTag(tag);
                sendFailView.setOnClickListener(listener);
            }
        }

        public void setAvatarLongClickListener(View.OnLongClickListener listener) {
            if (avatar != null) {
                avatar.setOnLongClickListener(listener);
            }
        }

        /**
         * Relies on the talker and group tags set in bindMessage; a missing group tag reaches
         * PersonalInfoActivity as a null extra.
         */
        private View.OnClickListener avatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long talker = (Long) v.getTag(R.id.talker);
                Long group = (Long) v.getTag(R.id.group);

                Intent intent = new Intent(v.getContext(), PersonalInfoActivity.class);
                intent.putExtra("settings_intent_personal_info_talker", talker);
                intent.putExtra("settings_intent_personal_info_from_group_id", group);
                v.getContext().startActivity(intent);
                MobclickAgent.onEvent(v.getContext(), "AvatarClick");
            }
        };


    }

}
