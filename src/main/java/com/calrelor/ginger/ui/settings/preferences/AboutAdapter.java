/*
 * Drives a timed reveal of a fixed list of sixteen drawables in a RecyclerView. The adapter starts
 * with no items. startPlayback posts playRunnable, which appends the next drawable to shownIcons,
 * notifies the insertion and scrolls the list to it. It then re-posts itself one second later.
 * After the last icon, the next tick turns touch scrolling on in the CustomScrollRecyclerView and
 * the chain stops. stopPlayback cancels any pending tick.
 */
package com.calrelor.ginger.ui.settings.preferences;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.ui.base.CustomScrollRecyclerView;
import com.calrelor.ginger.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AboutAdapter extends RecyclerView.Adapter {
    private static final String logTag = "Ginger.PreferencesAboutAdapter";
    private static final long playDelayMs = 1000;

    private static final int[] aboutIcons = {
        R.drawable.about_1,
        R.drawable.about_2,
        R.drawable.about_3,
        R.drawable.about_4,
        R.drawable.about_5,
        R.drawable.about_6,
        R.drawable.about_7,
        R.drawable.about_8,
        R.drawable.about_9,
        R.drawable.about_10,
        R.drawable.about_11,
        R.drawable.about_12,
        R.drawable.about_13,
        R.drawable.about_14,
        R.drawable.about_15,
        R.drawable.about_16,
    };

    private CustomScrollRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Index of the next icon to reveal, counting up to aboutIcons.length. It is never reset, so a
     * later startPlayback continues from where the last one stopped, or ends at once if all icons
     * are shown.
     */
    private int nextIconIndex = 0;
    /**
     * The items the adapter currently exposes; getItemCount and bindItemView read only this list,
     * never aboutIcons.
     */
    private List<Integer> shownIcons = new ArrayList<Integer>();
    /**
     * Runs playRunnable on the looper of the thread that built the adapter.
     */
    private Handler handler = new Handler(Looper.myLooper());
    // Adds one icon per tick, then re-enables touch once all are shown
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // With 16 icons, the first run adds icon 0 at once, and icon 15 is added about 15
            // seconds later. The 17th run, at about 16 seconds, enables touch and posts nothing
            // more.
            if (nextIconIndex >= aboutIcons.length) {
                recyclerView.setTouchEnabled(true);
            }
            else {
                LogUtils.debug(logTag, "play index %d", nextIconIndex);
                shownIcons.add(aboutIcons[nextIconIndex++]);
                notifyItemInserted(shownIcons.size() - 1);
                layoutManager.scrollToPosition(shownIcons.size() - 1);
                handler.postDelayed(this, playDelayMs);
            }
        }
    };

    public static final class AboutViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public AboutViewHolder(View icon) {
            super(icon);
            this.icon = (ImageView) icon;
        }
    }

    @Override
    public int getItemCount() {
        return shownIcons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder messageHolder, int i) {
        bindItemView((AboutViewHolder) messageHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    public void startPlayback(
            CustomScrollRecyclerView recyclerView,
            LinearLayoutManager layoutManager) {
        // Removing any pending run first keeps a single tick chain alive, so calling this twice
        // does not double the reveal speed.
        handler.removeCallbacks(playRunnable);
        handler.post(playRunnable);
        // Assigning the fields after posting works because the posted run only executes on a later
        // pass of the looper, provided this is called on the handler's thread.
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    /**
     * Cancels only the pending tick; icons already shown stay in the list, and touch is not turned
     * on.
     */
    public void stopPlayback() {
        handler.removeCallbacks(playRunnable);
    }

    public AboutViewHolder createItemViewHolder(
            ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.preferences_about_item, parent, false);
        return new AboutViewHolder(view);
    }

    public void bindItemView(AboutViewHolder viewHolder, int position) {
        // Binding reads shownIcons, so position 0 is the first revealed icon, not a fixed slot.
        viewHolder.icon.setImageResource(shownIcons.get(position));
    }
}
