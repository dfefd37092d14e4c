/*
 * Hosts the emoji picker: a pager of emoji grid pages with a bar of group tabs, both driven by one
 * EmojiPanelAdapter created when the layout finishes inflating. Tapping a tab moves the pager to
 * that group's first page. Swiping to a page highlights the tab of the group that owns it, so tab
 * index and adapter group index must stay equal. Whenever the adapter reloads its groups, it calls
 * back into the panel to rebuild the tab bar. Emoji taps go to the callback passed to
 * setEmojiSelectedCallback.
 */
package com.calrelor.ginger.ui.chat.emoji;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.emoji.EmojiGroup;
import com.calrelor.ginger.model.emoji.GifEmojiGroup;
import com.calrelor.ginger.model.emoji.StaticEmojiGroup;

import java.util.LinkedList;
import java.util.List;

public class EmojiPanel extends LinearLayout {

    private final static String logTag = "Ginger.EmojiPanel";

    private ViewPager pager;
    private ViewGroup barContainer;

    private EmojiPanelAdapter adapter;
    /**
     * One entry per group, in the same order as adapter.getGroups(), so a tab's list index is also
     * its group index; refreshBar rebuilds it.
     */
    private List<View> barItems = new LinkedList<>();

    public EmojiPanel(Context context) {
        super(context);
    }
    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public EmojiPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the group index stored by refreshBar, and pageOffsetOf turns it into that
            // group's first page; with group counts 20 and 8, tapping tab 1 jumps to page 3.
            int target = (int)v.getTag();
            int pagePos = adapter.pageOffsetOf(target);
            pager.setCurrentItem(pagePos);
            highlightTab(target);
        }
    };
    /**
     * Marks only the tab at index sel as selected and resets every other one; an index outside the
     * bar leaves all tabs unselected.
     */
    private void highlightTab(int sel) {
        for (int i = 0; i < barItems.size(); ++i) {
            if (sel == i) {
                barItems.get(i).setBackgroundResource(
                        R.drawable.emoji_bar_item_bg_selected);
            } else {
                barItems.get(i).setBackgroundResource(
                        R.drawable.emoji_bar_item_bg);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated children must include views with ids emoji_viewpager and emoji_bar, both
        // looked up here.
        pager = (ViewPager)this.findViewById(R.id.emoji_viewpager);
        adapter = new EmojiPanelAdapter(this.getContext());
        // The listener is attached after the adapter constructor has already loaded groups, so
        // that first load never reaches refreshBar while barContainer is still null; the explicit
        // refreshBar below covers it.
        adapter.setDataChangedListener(new EmojiPanelAdapter.OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                refreshBar();
            }
        });
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixel) {

            }

            @Override
            public void onPageSelected(int position) {
                // Element 0 of mapPosition is the group index that owns this page, which is also
                // the tab index.
                int grpIdx = adapter.mapPosition(position)[0];
                highlightTab(grpIdx);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        barContainer = (ViewGroup)this.findViewById(R.id.emoji_bar);
        refreshBar();
    }

    private void refreshBar() {
        // Clearing both the views and barItems keeps them aligned when groups are added or
        // removed.
        barContainer.removeAllViews();
        barItems.clear();
        List<EmojiGroup> groups = adapter.getGroups();
        for (int i = 0; i < groups.size(); ++i) {
            EmojiGroup group = groups.get(i);
            View barItem = LayoutInflater.from(this.getContext())
                    .inflate(R.layout.emoji_bar_item, barContainer, false);
            SimpleDraweeView iconView = (SimpleDraweeView)barItem.findViewById(R.id.icon);
            iconView.setTag(i);
            iconView.setOnClickListener(tabClickListener);
            barContainer.addView(barItem);
            barItems.add(barItem);

            bindBarIcon(iconView, group);
        }

        // After every rebuild the highlight goes back to the first tab, whatever page the pager is
        // showing.
        highlightTab(0);
    }
    /**
     * Groups of any other type leave the freshly inflated icon unset, and so does a gif group with
     * an empty icon url.
     */
    private void bindBarIcon(SimpleDraweeView iconView, EmojiGroup group) {
        // type 1: static group with a resource icon, type 2: gif group with an icon url
        if (group.type == EmojiGroup.TYPE_STATIC) {
            StaticEmojiGroup sgroup = (StaticEmojiGroup)group;

            ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(sgroup.iconRes)
                    .build();

            // Autoplay is off, so an animated resource icon is not played.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setAutoPlayAnimations(false)
                    .build();

            iconView.setController(controller);

        } else if (group.type == EmojiGroup.TYPE_GIF) {
            GifEmojiGroup ggroup = (GifEmojiGroup)group;
            String iconUrl = ggroup.iconUrl;
            if (!TextUtils.isEmpty(iconUrl)) {
                iconView.setImageURI(Uri.parse(iconUrl));
            }
        }
    }

    /**
     * Needs onFinishInflate to have run, because the adapter is created there and the field is
     * null before that.
     */
    public void setEmojiSelectedCallback(EmojiPanelAdapter.OnEmojiClickListener listener) {
        this.adapter.setItemClickListener(listener);
    }

    /**
     * Only detaches the adapter from the gif item and group stores, so later store changes no
     * longer trigger a reload; the groups already loaded stay on screen.
     */
    public void reloadEmojis() {
        this.adapter.unregisterListeners();
    }
}
