/*
 * Feeds a RecyclerView grid where position 0 is a full-width ad banner and every later position
 * shows the group whose id sits at index position-1. Ads come from a JSON string in the push
 * config. They are parsed when the banner holder is created and again whenever the config reports
 * a change to the ads key. The adsChanged flag tells the next banner bind to push the new ads into
 * the pager. The constructor registers the adapter as a config listener, so the owner must call
 * release() to unregister it.
 */
package com.calrelor.ginger.ui.group;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.group.GroupHelper;
import com.calrelor.ginger.model.base.BaseStorage.ChangeEvent2;
import com.calrelor.ginger.model.base.BaseStorage.RedPointListener;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolGetAdsResp;
import com.calrelor.ginger.ui.base.AutoScrollViewPager;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupCardAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RedPointListener {
    private static final String TAG = "Ginger." + GroupItemHolder.class.getSimpleName();
    public static final int SPAN_COUNT = 3;
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * Private list that setGroupIds fills by copying elements, so later changes to the caller's
     * list do not reach the grid.
     */
    private List<Long> groupIds = new LinkedList<>();

    private int itemWidth;
    private ProtocolGetAdsResp adsResponse = null;
    private boolean adsChanged = false;
    private Handler mainHandler;
    private List<Integer> bannerBgResIds = new ArrayList<>(16);

    public GroupCardAdapter2(Context context, int padding) {
        //计算每个图片的大小
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Splits the screen width among SPAN_COUNT squares after SPAN_COUNT+1 gaps of padding;
        // e.g. width 1080 and padding 24 give (1080 - 96) / 3 = 328 px, with integer division
        // dropping any remainder.
        itemWidth = ((dm.widthPixels - padding * (SPAN_COUNT + 1)) / SPAN_COUNT);

        // Paired with removeListener in release(); without that call the config store keeps a
        // reference to this adapter.
        AppFacade.getInstance().getPushConfig().addListener(this);

        // Bound to the looper of the constructing thread, so disabled-group removals posted from
        // onBindViewHolder run on that thread.
        mainHandler = new Handler(Looper.myLooper());

        // Five backgrounds cycled over the grid items by their index; see the bgIndex calculation
        // in onBindViewHolder.
        bannerBgResIds.add(R.drawable.group_card_bottom_bg_1);
        bannerBgResIds.add(R.drawable.group_card_bottom_bg_2);
        bannerBgResIds.add(R.drawable.group_card_bottom_bg_3);
        bannerBgResIds.add(R.drawable.group_card_bottom_bg_4);
        bannerBgResIds.add(R.drawable.group_card_bottom_bg_5);
    }

    public void release() {
        AppFacade.getInstance().getPushConfig().removeListener(this);
    }

    /**
     * A null argument leaves the list empty, so the grid then shows only the banner row.
     */
    public void setGroupIds(List<Long> groupIds) {
        this.groupIds.clear();
        if (groupIds != null) {
            this.groupIds.addAll(groupIds);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_BANNER) {
            View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_banner, parent, false);
            BannerHolder bannerHolder = new BannerHolder(bannerView, new GroupBannerAdapter(parent.getContext()));

            // Loads ads here so a newly created banner shows the stored ads even if no change
            // event has arrived yet.
            loadAds();
            bannerHolder.bannerAdapter.setBanners(adsResponse == null ? null : adsResponse.ads);
            bannerHolder.setDotCount(bannerHolder.bannerAdapter.getCount());
            holder = bannerHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_card_grid_item, parent, false);
            holder = new GroupItemHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int itemType = getItemViewType(position);
        if (itemType == TYPE_BANNER) {
            BannerHolder bannerHolder = (BannerHolder) holder;
            // With no ads the pager is hidden, but the banner row still occupies position 0.
            if (adsResponse == null || adsResponse.ads == null || adsResponse.ads.isEmpty()) {
                bannerHolder.bannerPager.setVisibility(View.GONE);
            } else {
                // The pager is reset to page 0 and the dots rebuilt only after a change event; an
                // ordinary rebind keeps the current page. The flag is cleared once it has been
                // applied.
                if (adsChanged) {
                    bannerHolder.bannerAdapter.setBanners(adsResponse.ads);
                    bannerHolder.bannerPager.setCurrentItem(0);
                    bannerHolder.setDotCount(bannerHolder.bannerAdapter.getCount());
                    adsChanged = false;
                }
                bannerHolder.bannerPager.setVisibility(View.VISIBLE);
            }
            return;
        }

        GroupItemHolder itemHolder = (GroupItemHolder) holder;
        // Subtracts 1 because position 0 is the banner.
        GroupInfo groupInfo = GroupHelper.getGroupInfo(groupIds.get(position-1));
        if (groupInfo == null) {
            // A recycled holder is blanked and loses its click listener, so it cannot open a group
            // it showed before.
            itemHolder.avatar.setImageURI(null);
            itemHolder.avatar.setOnClickListener(null);
            itemHolder.subject.setText("");
            itemHolder.count.setVisibility(View.INVISIBLE);
        } else {
            itemHolder.avatar.setImageURI(Uri.parse(groupInfo.getAvatar()));
            // The group id stored as the tag is what itemClickListener reads back.
            itemHolder.avatar.setTag(groupInfo.getGroupId());
            itemHolder.avatar.setOnClickListener(itemClickListener);
            itemHolder.subject.setText(groupInfo.getSubject());
            // A missing member count is shown as 1.
            int memberCount = groupInfo.getMemberCount() == null? 1 : groupInfo.getMemberCount().intValue();
            itemHolder.count.setText(
                    itemHolder.count.getResources().getString(R.string.group_card_member_count, memberCount));
            itemHolder.count.setVisibility(View.VISIBLE);

            // State 0 is removed later by a posted task, because the data set must not change
            // while RecyclerView is binding. The task removes by group id, since the list may
            // have shrunk or been replaced by then.
            if (groupInfo.getState() != null && groupInfo.getState().intValue() == ProtocolConstants.GroupState.DISABLE) {
                //圈子已停用，需要移除
                final Long disabledId = groupIds.get(position - 1);
                LogUtils.info(TAG, "group id %d disable!!!", disabledId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.info(TAG, "position %d, mGroupIds.size %d", position, groupIds.size());
                        // Passing the boxed Long selects List.remove(Object), which removes by
                        // value. It returns false if the id is already gone, for example after two
                        // posted tasks for the same group, and then no second refresh happens.
                        if (groupIds.remove(disabledId)) {
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        // Runs for every item, even when its info is missing; e.g. position 7 gives (7-1) % 5 = 1,
        // the second background.
        int bgIndex = (position-1)%bannerBgResIds.size();
        itemHolder.descArea.setBackgroundResource(bannerBgResIds.get(bgIndex).intValue());

        // Mutates the avatar's existing layout params so it is a square of itemWidth on both
        // sides.
        ViewGroup.LayoutParams lp = itemHolder.avatar.getLayoutParams();
        lp.height = itemWidth;
        lp.width = itemWidth;
    }

    @Override
    public int getItemCount() {
        // Never less than 1, because the banner row is counted even when there are no groups.
        return groupIds.size() + 1; //+1是为了添加头部banner
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a banner, which matches the full-row span that the fragment gives
        // position 0.
        if (position == 0) {
            return TYPE_BANNER;
        } else {
            return TYPE_ITEM;
        }
    }

    public static class GroupItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView subject;
        TextView count;
        View descArea;

        public GroupItemHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            subject = (TextView) itemView.findViewById(R.id.subject);
            count = (TextView) itemView.findViewById(R.id.count);
            descArea = itemView.findViewById(R.id.group_card_desc_area);
        }
    }

    /**
     * Holds the cycling, auto-scrolling ad pager and a row of dot indicators whose count follows
     * the banner adapter.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {
        AutoScrollViewPager bannerPager;
        GroupBannerAdapter bannerAdapter;
        LinearLayout dotArea;

        List<ImageView> dotViews = new LinkedList<>();


        public BannerHolder(View headerView, GroupBannerAdapter bannerAdapter) {
            super(headerView);
            bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.viewpager);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setCycle(true);
            bannerPager.setInterval(5000L);
            bannerPager.setAutoScrollDurationFactor(3.0);
            bannerPager.startAutoScroll();
            bannerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    LogUtils.verbose(TAG, "onPageSelected %s", position);
                    // Highlights the dot whose index equals the selected page and darkens the
                    // rest; a page index beyond the dot count leaves every dot dark.
                    for (int i = 0; i < dotViews.size(); i++) {
                        if (position == i) {
                            dotViews.get(i).setImageResource(R.drawable.dot_normal);
                        } else {
                            dotViews.get(i).setImageResource(R.drawable.dot_dark);
                        }
                    }
                }
            });

            dotArea = (LinearLayout) headerView.findViewById(R.id.dot_area);
            this.bannerAdapter = bannerAdapter;
        }

        /**
         * Rebuilds the indicator from scratch. Only the first dot is set to the highlighted image;
         * the others keep the layout's default until a page is selected. A count of 0 leaves the
         * area empty.
         */
        public void setDotCount(int count) {
            dotArea.removeAllViews();
            dotViews.clear();
            for(int i = 0; i < count; i++) {
                ImageView dotIm = (ImageView) LayoutInflater.from(dotArea.getContext())
                        .inflate(R.layout.dot, dotArea, false);
                dotViews.add(dotIm);
                dotArea.addView(dotIm);
                if (i == 0) {
                    dotIm.setImageResource(R.drawable.dot_normal);
                }
            }
        }
    }

    /**
     * Opens the group profile for the Long id tagged on the clicked avatar and records a
     * thumbnail-click analytics event.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), GroupProfileActivity.class);
            Long id = (Long) v.getTag();
            intent.putExtra("intent_group_id", id);
            v.getContext().startActivity(intent);

            MobclickAgent.onEvent(v.getContext(), "ThumbnailClick");
        }
    };

    /**
     * Parses the stored ads JSON with the shared ObjectMapper. Any exception while parsing leaves
     * adsResponse null, which onBindViewHolder treats as having no ads.
     */
    private void loadAds() {
        String adsJson = AppFacade.getInstance().getPushConfig().getString(ConfigKey.ADS_KEY, "");

        if (TextUtils.isEmpty(adsJson)) {
            adsResponse = null;
        }
        
        try {
            adsResponse = AppFacade.getInstance().getObjectMapper().readValue(adsJson, ProtocolGetAdsResp.class);
        } catch (Exception e) {
            adsResponse = null;
        }
    }

    @Override
    public void onChange(ChangeEvent2 event) {
        LogUtils.verbose(TAG, "onStorageChanged ", event == null? "null" : event.type + ":" + event.key);
        // Ignores null events and changes to other keys; an ads change re-parses the ads, sets
        // adsChanged and rebinds so the banner at position 0 picks them up.
        if (event != null && String.valueOf(ConfigKey.ADS_KEY).equals(event.key)) {
            adsChanged = true;
            loadAds();
            notifyDataSetChanged();
        }
    }
}
