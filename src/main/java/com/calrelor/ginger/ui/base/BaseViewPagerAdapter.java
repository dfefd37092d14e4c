/*
 * Reuses page views across ViewPager page turns. obtainHolder hands out a holder from the recycled
 * queue or creates a new one. destroyItem looks up the removed view in holders and queues its
 * holder again. Holders are only added and never dropped, so the number of views created is
 * bounded by the most pages alive at once, not by the page count.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * PagerAdapter over page views held by ViewHolders. Subclasses create holders in createHolder and
 * in instantiateItem take one from obtainHolder, bind it, add holder.view to the container and
 * return holder.view. Pages removed by destroyItem are kept for reuse.
 */
public abstract class BaseViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "Ginger.BaseViewPagerAdapter";

    public static class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    private final LayoutInflater inflater;
    /** Every holder made so far; pages use their views' tags freely, so holders are found here. */
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    /**
     * FIFO queue: poll takes the holder that was recycled longest ago.
     */
    private final LinkedList<ViewHolder> recycled = new LinkedList<ViewHolder>();

    public BaseViewPagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected abstract ViewHolder createHolder(LayoutInflater inflater, ViewGroup container, int pos);

    /**
     * A recycled holder when there is one, so its views keep what the last page bound to them
     * until they are bound again; otherwise a new one.
     */
    protected ViewHolder obtainHolder(ViewGroup container, int position) {
        // poll returns null on an empty queue, which is the signal to create a new holder.
        ViewHolder holder = recycled.poll();
        if (holder == null) {
            holder = createHolder(inflater, container, position);
            // Each holder is registered once, when it is created. destroyItem can only recycle
            // views it finds here.
            holders.add(holder);
        }
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Identity comparison over every holder. A view that createHolder did not make matches
        // nothing, so it is removed from the container but not recycled.
        for (ViewHolder holder : holders) {
            if (holder.view == view) {
                recycled.add(holder);
                break;
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns holder.view itself as the page key.
        return view == object;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so changed data reaches the pages already
     * shown.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
