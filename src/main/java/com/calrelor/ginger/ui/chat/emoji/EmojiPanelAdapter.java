/*
 * Feeds the emoji pager by splitting every emoji group into pages of eight, filling an eight-slot
 * grid for each page and reporting taps on emoji to an OnEmojiClickListener. Page counts and page
 * positions are all derived from each group's count, so getCount, mapPosition and pageOffsetOf
 * must share the same round-up rule. The adapter listens to the gif item and gif group stores and
 * reloads every group on any upsert or delete, then notifies the pager and an optional data
 * listener. Locked gif items show an unlock button that starts a share. A successful share by a
 * logged-in user queues an unlock task for the whole group.
 */
package com.calrelor.ginger.ui.chat.emoji;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.GifItemInfo;
import com.calrelor.ginger.model.emoji.EmojiGroup;
import com.calrelor.ginger.model.emoji.EmojiLogic;
import com.calrelor.ginger.model.emoji.GifEmojiGroup;
import com.calrelor.ginger.model.emoji.StaticEmojiGroup;
import com.calrelor.ginger.model.emoji.UnlockGifItemsTask;
import com.calrelor.ginger.ui.base.BaseViewPagerAdapter;
import com.calrelor.ginger.ui.base.ShareHelper;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.ui.base.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EmojiPanelAdapter extends BaseViewPagerAdapter
        implements BaseStorage.RedPointListener {

    private final static String logTag = "Ginger.EmojiPanelAdapter";
    /**
     * Must match the eight slots EmojiGridHolder builds: start offsets step by pageSize, while
     * instantiateItem fills at most holder.icons.size() slots.
     */
    private static final int pageSize = 8;

    /**
     * Group index order here is the tab order in the panel; reloadItems refills this same list in
     * place, so the list returned by getGroups reflects every reload.
     */
    private List<EmojiGroup> groups = new ArrayList<>();

    @Override
    protected ViewHolder createHolder(
            LayoutInflater inflater, ViewGroup parent, int pos) {
        return newHolder(inflater, parent, pos);
    }

    public EmojiPanelAdapter(Context ctx) {
        super(ctx);

        // The adapter stays registered with both stores until unregisterListeners runs.
        AppFacade.getInstance().getGifItemInfoStore().addListener(this);
        AppFacade.getInstance().getGifGroupInfoStore().addListener(this);

        // dataListener is still null at this point, so this first load only updates the pager
        // data.
        reloadItems();
    }

    @Override
    public void onChange(BaseStorage.ChangeEvent2 event) {
        // Other event kinds are ignored, and events from either store cause the same full reload.
        if (event.isUpsert() || event.isDelete()) {
            reloadItems();
        }
    }

    private void reloadItems() {
        groups.clear();
        // Groups from getGroups come first and those from loadGroupsWithItems follow; tab order
        // and page numbering both follow this order.
        groups.addAll(EmojiLogic.getGroups());
        groups.addAll(EmojiLogic.loadGroupsWithItems());

        notifyDataSetChanged();
        if (null != dataListener) {
            dataListener.onDataChanged();
        }
    }

    protected EmojiGridHolder newHolder(LayoutInflater inflater, ViewGroup parent, int pos) {
        View view = inflater.inflate(R.layout.emoji_panel_gridview, parent, false);
        return new EmojiGridHolder(view);
    }

    private OnEmojiClickListener itemListener;
    public void setItemClickListener(OnEmojiClickListener listener) {
        this.itemListener = listener;
    }

    private OnDataChangedListener dataListener;
    public void setDataChangedListener(OnDataChangedListener listener) {
        this.dataListener = listener;
    }

    @Override
    public int getCount() {
        // Each group takes count / pageSize pages rounded up; counts 20 and 8 give 3 and 1, so 4
        // pages, and a group with count 0 adds none.
        int count = 0;
        for (EmojiGroup group : groups) {
            count += group.count / pageSize;
            count += group.count % pageSize > 0 ? 1 : 0;
        }
        return count;
    }

    public List<EmojiGroup> getGroups() {
        return this.groups;
    }
    // return int[group index, start emoji index]
    public int[] mapPosition(int pos) {
        // Starts as {pos, 0}, which is returned unchanged when pos is at or past the total page
        // count.
        int[] result = {pos, 0};
        int total = 0;
        for (int i = 0; i < this.groups.size(); ++i) {
            EmojiGroup group = groups.get(i);
            int curPages = 0;
            curPages += group.count / pageSize;
            curPages += group.count % pageSize > 0 ? 1 : 0;
            total += curPages;
            // The first group whose running page total passes pos owns the page; with counts 20
            // and 8, pos 2 gives {0, 16} and pos 3 gives {1, 0}.
            if (total > pos) {
                result[0] = i;
                result[1] = (pos - (total - curPages)) * pageSize;
                break;
            }
        }

        return result;
    }

    /**
     * Adds up the pages of all earlier groups, e.g. 3 for group 1 when the counts are 20 and 8; a
     * group above groups.size() makes get throw.
     */
    public int pageOffsetOf(int group) {
        int offset = 0;
        for (int i = 0; i < group; ++i) {
            EmojiGroup curGroup = this.groups.get(i);
            offset += curGroup.count / pageSize;
            offset += curGroup.count % pageSize > 0 ? 1 : 0;
        }
        return offset;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EmojiGridHolder holder = (EmojiGridHolder) obtainHolder(container, position);

        // Hidden first, and shown again only if a locked item lands on this page.
        holder.unlockArea.setVisibility(View.GONE);

        int[] mappedPos = mapPosition(position);
        LogUtils.debug(logTag, "ashu::istantiate item, pos %d, after parse-> %d %d",
                position, mappedPos[0], mappedPos[1]);

        EmojiGroup group = groups.get(mappedPos[0]);
        int i = mappedPos[1];
        int k = 0;
        // Fills slots from the page's start index until either the group or the slots run out;
        // with count 20, the page starting at 16 fills slots 0 to 3 with items 16 to 19.
        for ( ; i < group.count && k < holder.icons.size(); ++i, ++k) {
            View area = holder.areas.get(k);
            area.setVisibility(View.VISIBLE);
            // These tags are what itemClick reads back; the item index is the index within the
            // group, not within the page.
            area.setTag(R.id.emoji_group_id, group.groupId);
            area.setTag(R.id.emoji_item_id, i);
            // type 2: gif group, whose items may be locked
            if (group.type == EmojiGroup.TYPE_GIF) {
                GifEmojiGroup ggroup = (GifEmojiGroup)group;
                GifItemInfo item = ggroup.items.get(i);
                area.setTag(R.id.emoji_item_url, item.getUrl());

                // A null or positive unlockType counts as unlocked. Zero or a negative value
                // leaves the item without a click listener and shows the unlock area, with the
                // button tagged with this group's id.
                if (null == item.getUnlockType()
                        || item.getUnlockType() > 0) {
                    area.setOnClickListener(itemClick);
                } else {
                    area.setOnClickListener(null);
                    holder.unlockArea.setVisibility(View.VISIBLE);
                    holder.unlockButton.setTag(R.id.emoji_group_id, group.groupId);
                    holder.unlockButton.setOnClickListener(unlockClick);
                    holder.unlockButton.setEnabled(true);
                }

            } else {
                area.setOnClickListener(itemClick);
            }

            SimpleDraweeView icon = holder.icons.get(k);
            TextView label = holder.labels.get(k);
            icon.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);

            bindEmojiItem(icon, label, group, i);
        }
        // Leftover slots become INVISIBLE rather than GONE, so they keep their place in the grid,
        // and they lose their click listener.
        for ( ; k < holder.icons.size(); ++k) {
            View area = holder.areas.get(k);
            area.setVisibility(View.INVISIBLE);
            area.setOnClickListener(null);
        }

        // The page view is both added to the container and returned as the key object for this
        // position.
        container.addView(holder.view);

        return holder.view;
    }

    /**
     * index is the item's index within the group: static groups use it for thumbResIds and
     * itemNames, gif groups use it for items. A gif item with an empty icon url leaves the icon
     * view as it was.
     */
    private void bindEmojiItem(
            SimpleDraweeView iconView, TextView labelView,
            EmojiGroup group, int index) {
        // type 1: static group, type 2: gif group
        if (group.type == EmojiGroup.TYPE_STATIC) {
            StaticEmojiGroup sgroup = (StaticEmojiGroup)group;
            ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(sgroup.thumbResIds[index])
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setAutoPlayAnimations(false)
                    .build();
            iconView.setController(controller);

            labelView.setText(sgroup.itemNames[index]);

        } else if (group.type == EmojiGroup.TYPE_GIF) {
            GifEmojiGroup ggroup = (GifEmojiGroup) group;
            GifItemInfo item = ggroup.items.get(index);

            String iconUrl = item.getIcon();
            if (!TextUtils.isEmpty(iconUrl)) {
                iconView.setImageURI(Uri.parse(iconUrl));
            }

            labelView.setText(item.getName());
        }
    }

    public void unregisterListeners() {
        AppFacade.getInstance().getGifGroupInfoStore().removeListener(this);
        AppFacade.getInstance().getGifItemInfoStore().removeListener(this);
    }

    /**
     * Receives the group id, the item's index within its group and the url tag, which
     * instantiateItem sets only for gif items.
     */
    public static interface OnEmojiClickListener {
        public void onEmojiClick(long groupId, int index, String url);
    }
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are dropped while no listener is set; the three values come from the tags
            // instantiateItem put on the area.
            if (itemListener != null) {
                long groupId = (long)v.getTag(R.id.emoji_group_id);
                int index = (int)v.getTag(R.id.emoji_item_id);
                String url = (String)v.getTag(R.id.emoji_item_url);
                itemListener.onEmojiClick(groupId, index, url);
            }
        }
    };

    public static interface OnDataChangedListener {
        public void onDataChanged();
    }

    private View.OnClickListener unlockClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs only when the button's context is an Activity; otherwise the tap does nothing.
            if (v.getContext() instanceof Activity) {
                // Stays disabled until ShareUnlockListener.onComplete re-enables it, which stops
                // repeat shares from starting in the meantime.
                v.setEnabled(false);

                Activity ctx = (Activity) v.getContext();
                ShareHelper shareHelper = new ShareHelper(ctx);
                long groupId = (long)v.getTag(R.id.emoji_group_id);
                ShareUnlockListener shareListener = new ShareUnlockListener();
                shareListener.groupId = groupId;
                shareListener.button = v;
                shareHelper.shareWithListener(ctx, shareListener);
            }
        }
    };
    /**
     * Static, so it keeps only the group id and the button, not the adapter. A status code of 200
     * counts as success.
     */
    private static class ShareUnlockListener implements SocializeListeners.SnsPostListener {
        long groupId;
        View button;
        @Override
        public void onStart() {
            ToastUtils.show(MiApplication.getInstance(), R.string.share_unlock_gif_tips);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
            // The button is re-enabled on every completion, whether the share succeeded or failed.
            if (null != button) {
                button.setEnabled(true);
            }
            if (200 != stCode) {
                ToastUtils.show(MiApplication.getInstance(), R.string.share_fail_tips);

            } else {
                // When the user is not logged in, a successful share queues no unlock task and
                // shows no further toast.
                if (AppFacade.getInstance().isLoggedIn()) {
                    ToastUtils.show(MiApplication.getInstance(), R.string.share_unlocking_tips);

                    // The task is built from the group id alone, so it covers the whole group
                    // rather than one item.
                    UnlockGifItemsTask unlock = new UnlockGifItemsTask(groupId);
                    AppFacade.getInstance().getApiQueue().enqueue(unlock);

                }
            }
        }
    }

    /**
     * The three lists are parallel: entry k of areas, icons and labels is grid slot k, for k from
     * 0 to 7, in the order the ids are added.
     */
    public final static class EmojiGridHolder extends ViewHolder {
        public List<View> areas;
        public List<SimpleDraweeView> icons;
        public List<TextView> labels;
        public View unlockArea;
        public View unlockButton;

        public EmojiGridHolder(View view) {
            super(view);
            areas = new LinkedList<>();
            icons = new LinkedList<>();
            labels = new LinkedList<>();
            icons.add((SimpleDraweeView)view.findViewById(R.id.emoji_iv_1));
            icons.add((SimpleDraweeView)view.findViewById(R.id.emoji_iv_2));
            icons.add((SimpleDraweeView)view.findViewById(R.id.emoji_iv_3));
            icons.add((SimpleDraweeView)view.findViewById(R.id.emoji_iv_4));
            icons.add((SimpleDraweeView)view.findViewById(R.id.emoji_iv_5));
            icons.add((SimpleDraweeView)view.findViewById(R.id.emoji_iv_6));
            icons.add((SimpleDraweeView)view.findViewById(R.id.emoji_iv_7));
            icons.add((SimpleDraweeView)view.findViewById(R.id.emoji_iv_8));
            labels.add((TextView)view.findViewById(R.id.emoji_tv_1));
            labels.add((TextView)view.findViewById(R.id.emoji_tv_2));
            labels.add((TextView)view.findViewById(R.id.emoji_tv_3));
            labels.add((TextView)view.findViewById(R.id.emoji_tv_4));
            labels.add((TextView)view.findViewById(R.id.emoji_tv_5));
            labels.add((TextView)view.findViewById(R.id.emoji_tv_6));
            labels.add((TextView)view.findViewById(R.id.emoji_tv_7));
            labels.add((TextView)view.findViewById(R.id.emoji_tv_8));
            areas.add(view.findViewById(R.id.emoji_area_1));
            areas.add(view.findViewById(R.id.emoji_area_2));
            areas.add(view.findViewById(R.id.emoji_area_3));
            areas.add(view.findViewById(R.id.emoji_area_4));
            areas.add(view.findViewById(R.id.emoji_area_5));
            areas.add(view.findViewById(R.id.emoji_area_6));
            areas.add(view.findViewById(R.id.emoji_area_7));
            areas.add(view.findViewById(R.id.emoji_area_8));

            unlockArea = view.findViewById(R.id.unlock_area);
            unlockButton = view.findViewById(R.id.unlock_btn);
        }
    }
}
