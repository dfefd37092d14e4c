/*
 * Pages a ViewPager through one square card per group id, building each card from GroupHelper
 * data, the owner's avatar and a message preview list driven by its own GroupCardMsgAdapter. Card
 * views are pooled: instantiateItem takes a holder from the recycled list or inflates one, and
 * destroyItem returns it to the pool. The caller sets currentPosition. The card at that position
 * is drawn at full scale and its preview is started, while other active previews are stopped and
 * their cards drawn at 0.7 scale. getItemPosition returns POSITION_NONE, so every
 * notifyDataSetChanged makes the pager destroy and rebuild its pages. Disabled groups are removed
 * from the list later through mainHandler.
 */
package com.calrelor.ginger.ui.group;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.group.GroupHelper;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.base.CustomScrollRecyclerView;
import com.calrelor.ginger.ui.chat.ChatActivity;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupCardAdapter extends PagerAdapter {
    private static final String TAG = "Ginger.GroupCardAdapter";

    /**
     * Supplies the activity used to inflate cards, read strings and start the chat screen.
     */
    private ActionBarFragment host;
    /**
     * Bound to the looper of the thread that builds the adapter, and used to defer list changes
     * out of instantiateItem.
     */
    private Handler mainHandler;

    /**
     * 0 means the card keeps its layout size from XML; a positive value makes the card square.
     */
    private int cardSize = 0; // 卡片宽高
    /**
     * Not range-checked when set; every reader checks it against groupIds.size() first.
     */
    private int currentPosition = 0; // 当前显示的位置

    /**
     * Six backgrounds and six colors, picked by position modulo list size, so neighbouring cards
     * differ and the pattern repeats every six pages.
     */
    private List<Integer> bgResIds = new ArrayList<>(16);
    private List<Integer> colorResIds = new ArrayList<>(16);

    /**
     * Pool of detached holders, never trimmed, so it only grows to the largest number of cards
     * that were active at once.
     */
    private List<CardHolder> recycledHolders = new LinkedList<>();
    /**
     * Keyed by adapter position; instantiating the same position again replaces the earlier entry.
     */
    private HashMap<Integer, CardHolder> activeHolders = new HashMap<>();

    /**
     * Page order; a private copy, so later changes to the caller's list do not affect the pager.
     */
    private List<Long> groupIds = new LinkedList<>();

    public GroupCardAdapter(ActionBarFragment host) {
        this.host = host;
        mainHandler = new Handler(Looper.myLooper());

        bgResIds.add(R.drawable.group_card_bottom_bg_1);
        bgResIds.add(R.drawable.group_card_bottom_bg_2);
        bgResIds.add(R.drawable.group_card_bottom_bg_3);
        bgResIds.add(R.drawable.group_card_bottom_bg_4);
        bgResIds.add(R.drawable.group_card_bottom_bg_5);
        bgResIds.add(R.drawable.group_card_bottom_bg_6);

        colorResIds.add(R.color.group_card_bottom_color_1);
        colorResIds.add(R.color.group_card_bottom_color_2);
        colorResIds.add(R.color.group_card_bottom_color_3);
        colorResIds.add(R.color.group_card_bottom_color_4);
        colorResIds.add(R.color.group_card_bottom_color_5);
        colorResIds.add(R.color.group_card_bottom_color_6);
    }

    /**
     * A null list clears all pages; either way the pages are rebuilt.
     */
    public void setGroupIds(List<Long> groupIds) {
        this.groupIds.clear();
        if (groupIds != null) {
            this.groupIds.addAll(groupIds);
        }
        notifyDataSetChanged();
    }

    /**
     * Reuses the first pooled holder or inflates a new one with no parent (instantiateItem
     * supplies the layout params when it adds the view), then registers it under pos.
     */
    private CardHolder obtainHolder(int pos) {
        CardHolder holder;
        if (recycledHolders.isEmpty()) {
            LogUtils.verbose(TAG, "create group card video holder !!!!");
            final LayoutInflater inflater = LayoutInflater.from(host.getActivity());
            holder = new CardHolder(inflater.inflate(R.layout.group_card_item, null));
        } else {
            holder = recycledHolders.remove(0);
        }
        activeHolders.put(pos, holder);
        return holder;
    }

    /**
     * Does nothing when no holder is registered at pos; a pooled holder keeps its old data and
     * listeners until it is bound again.
     */
    private void recycleHolder(ViewGroup container, int pos) {
        CardHolder holder = activeHolders.get(pos);
        if (holder != null) {
            container.removeView(holder.itemView);
            activeHolders.remove(pos);
            recycledHolders.add(holder);
        }
    }

    @Override
    public int getCount() {
        return groupIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The size is applied only in instantiateItem, so the pages are rebuilt to use it.
     */
    public void setCardSize(int cardSize) {
        this.cardSize = cardSize;
        notifyDataSetChanged();
    }

    /**
     * Only records the index; call refreshCurrentCard to move preview playback to the new card.
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    /**
     * Returns -1 when nothing is current, for example with an empty list.
     */
    public long getCurrentGroupId() {
        if (currentPosition >= 0 && currentPosition < groupIds.size()) {
            return groupIds.get(currentPosition);
        }

        return -1;
    }

    /**
     * Acts only once the current card has been instantiated; then it gives the current card's
     * preview its group id and stops the preview on every other active card.
     */
    public void refreshCurrentCard() {
        if (currentPosition >= 0 && currentPosition < groupIds.size()) {
            CardHolder holder = activeHolders.get(currentPosition);
            if (holder != null) {
                for (Map.Entry<Integer, CardHolder> entry : activeHolders.entrySet()) {
                    if (entry.getKey() == currentPosition) {
                        GroupCardMsgAdapter messageAdapter = (GroupCardMsgAdapter)(entry.getValue().previewList.getAdapter());
                        messageAdapter.setGroupId(groupIds.get(currentPosition));
                    } else {
                        GroupCardMsgAdapter messageAdapter = (GroupCardMsgAdapter)(entry.getValue().previewList.getAdapter());
                        messageAdapter.stopAutoPlay();
                    }
                }
            }
        }
    }

    /**
     * Stops every active preview, the current card's included.
     */
    public void pauseAllPreviews() {
        for (Map.Entry<Integer, CardHolder> entry : activeHolders.entrySet()) {
            GroupCardMsgAdapter messageAdapter = (GroupCardMsgAdapter)(entry.getValue().previewList.getAdapter());
            messageAdapter.stopAutoPlay();
        }
    }

    /**
     * Passes the flag to setEnabled on each active card's preview adapter; cards created later are
     * not affected.
     */
    public void setAllMuted(boolean enabled) {
        for (Map.Entry<Integer, CardHolder> entry : activeHolders.entrySet()) {
            GroupCardMsgAdapter messageAdapter = (GroupCardMsgAdapter)(entry.getValue().previewList.getAdapter());
            messageAdapter.setEnabled(enabled);
        }
    }

    /**
     * Null when the position is out of range or GroupHelper has no info for the id.
     */
    public GroupInfo getCurrentGroupInfo() {
        if (currentPosition >= 0 && currentPosition < groupIds.size()) {
            return GroupHelper.getGroupInfo(groupIds.get(currentPosition));
        }

        return null;
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

    /**
     * The group id comes from the cover image's tag, set while the card is bound.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), GroupProfileActivity.class);
            Long groupId = (Long)view.getTag();
            intent.putExtra("intent_group_id", groupId);
            view.getContext().startActivity(intent);
        }
    };

    /**
     * The tag is the GroupInfo bound to the card. Members open the group chat, everyone else goes
     * to the queue screen, and the click event is logged in both cases.
     */
    private View.OnClickListener joinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GroupInfo groupInfo = (GroupInfo)(view.getTag());
            if (groupInfo != null) {
                if (groupInfo.getIsMember()) {
                    openChat(groupInfo.getGroupId());
                } else {
                    Intent intent = new Intent(view.getContext(), GroupQueueActivity.class);
                    intent.putExtra("intent_group_id", groupInfo.getGroupId());
                    view.getContext().startActivity(intent);
                }
                MobclickAgent.onEvent(view.getContext(), "JoinButtonClick");
            }
        }
    };

    /**
     * Starts the chat from the host fragment, with the group id as talker and talker type 1.
     */
    private void openChat(long groupId) {
        Intent i = new Intent(host.getActivity(), ChatActivity.class);
        i.putExtra("chat_talker", groupId); // 聊天对象
        i.putExtra("chat_talkertype", 1); // 聊天类型

        host.startActivity(i);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LogUtils.debug(TAG, "mato:: istantiate item, pos %d", position);
        // Registering the holder under this position is what lets destroyItem and
        // refreshCurrentCard find it later.
        final CardHolder holder = obtainHolder(position);
        container.addView(holder.itemView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A freshly inflated view still measures 0, so the pivot is set only for a holder that has
        // been laid out before.
        if (holder.itemView.getMeasuredWidth() > 0) {
            holder.itemView.setPivotX(holder.itemView.getMeasuredWidth() / 2);
        }
        if (holder.itemView.getMeasuredHeight() > 0) {
            holder.itemView.setPivotY(holder.itemView.getMeasuredHeight() / 2);
        }

        // 设置数据
        GroupInfo groupInfo = GroupHelper.getGroupInfo(groupIds.get(position));
        // A recycled holder still shows its last group, so every bound field and listener is
        // cleared while this group's info is unavailable.
        if (groupInfo == null) {
            holder.coverImage.setImageURI(null);
            holder.coverImage.setOnClickListener(null);
            holder.avatarImage.setImageURI(ProtocolConstants.DEFAULT_URI);
            holder.titleText.setText("");
            holder.contentText.setText("");
            holder.memberCountText.setVisibility(View.INVISIBLE);
            holder.joinButton.setOnClickListener(null);
        } else {
            holder.coverImage.setImageURI(Uri.parse(groupInfo.getAvatar()));

            // 显示群主头像
            User groupOwner = AppFacade.getInstance().getContactService().getUser(groupInfo.getOwnerId(), null);
            // Falls back to the default image when the owner is unknown or has no avatar URL.
            if (groupOwner != null && !TextUtils.isEmpty(groupOwner.getAvatarUrl())) {
                holder.avatarImage.setImageURI(Uri.parse(groupOwner.getAvatarUrl()));
            } else {
                holder.avatarImage.setImageURI(ProtocolConstants.DEFAULT_URI);
            }

            holder.coverImage.setTag(groupInfo.getGroupId());
            holder.coverImage.setOnClickListener(profileClickListener);
            holder.titleText.setText(groupInfo.getSubject());
            holder.contentText.setText(TextUtils.isEmpty(groupInfo.getIntro()) ?
                    host.getActivity().getString(R.string.group_card_default_intro) : groupInfo.getIntro());
            // A null member count is shown as 1.
            holder.memberCountText.setText(container.getResources().getString(
                    R.string.group_card_member_count,
                    groupInfo.getMemberCount() == null ? 1 : groupInfo.getMemberCount()));
            holder.memberCountText.setVisibility(View.VISIBLE);

            holder.joinButton.setTag(groupInfo);
            holder.joinButton.setOnClickListener(joinClickListener);

            // 显示群男女特权
            if(groupInfo.getPermission()!=null){
                // A permission of 2 shows the only_boy string and 1 shows the only_girl string,
                // each with the badge icon and line in place of the member icon; any other value,
                // or null, hides the badge.
                if(2==groupInfo.getPermission()){
                    holder.permissionText.setVisibility(View.VISIBLE);
                    holder.permissionText.setText(R.string.group_permission_card_only_boy);
                    holder.permissionIcon.setVisibility(View.VISIBLE);
                    holder.permissionLine.setVisibility(View.VISIBLE);
                    holder.memberIcon.setVisibility(View.GONE);
                }else if(1==groupInfo.getPermission()){

                    holder.permissionText.setVisibility(View.VISIBLE);
                    holder.permissionText.setText(R.string.group_permission_card_only_girl);
                    holder.permissionIcon.setVisibility(View.VISIBLE);

                    holder.permissionLine.setVisibility(View.VISIBLE);
                    holder.memberIcon.setVisibility(View.GONE);
                }else{
                    holder.permissionText.setVisibility(View.GONE);
                    holder.permissionIcon.setVisibility(View.GONE);
                    holder.permissionLine.setVisibility(View.GONE);
                    holder.memberIcon.setVisibility(View.VISIBLE);
                }
            }else{
                holder.permissionText.setVisibility(View.GONE);
                holder.permissionIcon.setVisibility(View.GONE);
                holder.permissionLine.setVisibility(View.GONE);
                holder.memberIcon.setVisibility(View.VISIBLE);
            }

            // The card is still returned and shown this time; removing the id is posted so the
            // list does not shrink while the pager is still populating pages.
            if (groupInfo.getState() != null && groupInfo.getState() == ProtocolConstants.GroupState.DISABLE) {
                LogUtils.info(TAG, "group id %d disable!!!", groupIds.get(position));
                final Long disabledGroupId = groupIds.get(position);
                // 移除已停用的群
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.info(TAG, "position %d, mGroupIds.size %d", position, groupIds.size());
                        // The list may have been replaced or shortened before this runnable runs,
                        // so the group is removed by id rather than by position.
                        if (groupIds.remove(disabledGroupId)) {
                            // Rebuilds only when the id was actually present, so a repeat post for
                            // the same group causes no extra refresh.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        // Changes the card's existing layout params in place to make it cardSize by cardSize.
        if (cardSize > 0) {
            ViewGroup.LayoutParams params = holder.cardView.getLayoutParams();
            params.width = cardSize;
            params.height = cardSize;
        }

        // The current card is drawn at full size, recorded as viewed and gets its preview started.
        // Because position equals currentPosition here, getCurrentGroupId returns this card's id.
        if (position == currentPosition) {
            holder.itemView.setScaleX(1f);
            holder.itemView.setScaleY(1f);

            GroupHelper.onGroupViewed(getCurrentGroupId());

            refreshCurrentCard();
        } else {
            // Cards beside the current one are drawn at 70% size.
            holder.itemView.setScaleX(0.7f);
            holder.itemView.setScaleY(0.7f);
        }

        // 设置底部背景图
        int idx = position % bgResIds.size();
        // For example, position 8 gives 8 % 6 = 2, so the card uses the third background and the
        // third button color.
        holder.descArea.setBackgroundResource(bgResIds.get(idx));
        idx = position % colorResIds.size();
        holder.joinButton.setTextColor(container.getResources().getColor(colorResIds.get(idx)));
        // Stores the position on the root view so code holding the page view can recover its
        // index.
        holder.itemView.setTag(position);

        return holder.itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtils.debug(TAG, "mato:: destroyItem, position %d, obj %s", position, (object instanceof CardHolder));
        recycleHolder(container, position);
    }

    /**
     * Caches the card's child views once per inflation and owns a preview adapter that stays
     * attached across reuse; the adapter methods reach it by casting previewList.getAdapter().
     */
    private static final class CardHolder {
        View itemView;
        View cardView;
        SimpleDraweeView coverImage;
        SimpleDraweeView avatarImage;
        ImageView maskImage;
        TextView contentText;
        TextView titleText;
        TextView memberCountText;

        TextView joinButton;
        View descArea;


        // group permission
        ImageView permissionIcon;
        TextView permissionText;
        ImageView permissionLine;
        ImageView memberIcon;


        CustomScrollRecyclerView previewList;

        public CardHolder(View itemView) {
            this.itemView = itemView;
            this.cardView = itemView.findViewById(R.id.group_card);
            this.coverImage = (SimpleDraweeView) itemView.findViewById(R.id.img_iv);
            this.avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.avatar_iv);
            this.maskImage = (ImageView) itemView.findViewById(R.id.mask_iv);
            this.contentText = (TextView) itemView.findViewById(R.id.content_tv);
            this.titleText = (TextView) itemView.findViewById(R.id.group_title);
            this.memberCountText = (TextView) itemView.findViewById(R.id.group_number);
            this.joinButton = (TextView) itemView.findViewById(R.id.join_btn);
            this.descArea = itemView.findViewById(R.id.desc_area);
            this.permissionIcon = (ImageView) itemView.findViewById(R.id.group_permission_iv);
            this.permissionText = (TextView) itemView.findViewById(R.id.group_permission_tv);
            this.permissionLine = (ImageView) itemView.findViewById(R.id.group_permission_line);
            this.memberIcon = (ImageView) itemView.findViewById(R.id.group_number_iv);
            this.previewList = (CustomScrollRecyclerView) itemView.findViewById(R.id.msg_preview_recyclerview);
            LinearLayoutManager previewListLayoutManager = new LinearLayoutManager(itemView.getContext());

            // One preview adapter per holder, created with its list, so a pooled holder brings its
            // adapter along when reused.
            GroupCardMsgAdapter messageAdapter = new GroupCardMsgAdapter(itemView.getContext(), previewList);

            previewList.setAdapter(messageAdapter);
            previewList.setLayoutManager(previewListLayoutManager);
        }
    }
}
