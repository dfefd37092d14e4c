/*
 * Advances a ViewPager on a timer posted to a main-thread Handler: scrollTask moves one page and
 * reposts itself, so it fires every interval until it is removed. schedule is the one place that
 * arms the timer, and it does so only after startAutoScroll has set started. Touch down and detach
 * remove the pending task, and schedule removes it before reposting, so at most one is queued. A
 * Scroller swapped in by reflection stretches only the animations that scrollOnce starts, by
 * raising a flag around its setCurrentItem call.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.calrelor.ginger.util.LogUtils;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page every interval once a() has started it. A touch pauses
 * the timer until the finger lifts, and it also waits while the pager is off the window.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final String TAG = "Ginger.AutoScrollViewPager";

    /**
     * Milliseconds, as postDelayed expects.
     */
    private static final long DEFAULT_INTERVAL = 3000L;

    /** ViewPager's own easing, so auto scrolls look like swipes, only slower. */
    private static final Interpolator INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            // Quintic ease-out. 0 maps to 0 and 1 maps to 1, while halfway through, t = 0.5,
            // already gives 1 - 0.5^5 = 0.96875, so most of the move happens early.
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Bound to the main looper, so scrollTask always runs on the UI thread whatever thread built
     * the pager.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = DEFAULT_INTERVAL;
    private boolean cycle = false;
    /**
     * Set only by startAutoScroll and never cleared in this class. Touch-up and attach rearm the
     * timer only when it is true, so the pager stays still until it is started.
     */
    private boolean started = false;
    private DurationScroller scroller;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Reposting from inside the task is what makes it repeat. interval is read on each
            // post, so setInterval takes effect from the next move.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        installScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    /**
     * Starts the auto scroll: the first move comes one interval from now.
     */
    public void startAutoScroll() {
        started = true;
        // schedule drops any queued move first, so calling this again restarts the countdown.
        schedule();
    }

    /**
     * With cycle on, the last page is followed by the first; otherwise the pager stays on the
     * last page.
     */
    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setInterval(long interval) {
        // A move that is already queued keeps its old delay; the new value applies from the next
        // post.
        this.interval = interval;
    }

    /**
     * Auto scrolls take this many times a swipe's animation time. Swipes are not slowed.
     */
    public void setAutoScrollDurationFactor(double factor) {
        // Has no effect when installScroller could not swap the scroller in.
        if (scroller != null) {
            scroller.autoFactor = factor;
        }
    }

    private void schedule() {
        // Removing first keeps a single task queued even when schedule runs several times in a
        // row, such as attach followed by touch-up.
        handler.removeCallbacks(scrollTask);
        if (started) {
            handler.postDelayed(scrollTask, interval);
        }
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With zero or one page there is nothing to move to, but the task still reposts itself and
        // checks again next interval, so pages added later start moving.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Example with 3 pages while on page 2: next is 3, which wraps to 0 with cycle on and
        // cancels this move with cycle off.
        if (next >= count) {
            if (!cycle) {
                return;
            }
            next = 0;
        }
        if (scroller != null) {
            // ViewPager starts its smooth scroll inside setCurrentItem, so the flag is raised for
            // just this call's startScroll and user swipes keep their normal speed.
            scroller.slow = true;
        }
        setCurrentItem(next, true);
        if (scroller != null) {
            scroller.slow = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A finger going down cancels the pending move without clearing started, so an auto scroll
        // never jumps in during a drag.
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(scrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting or cancelling rearms a full interval from this moment.
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rearms the timer when the pager returns to a window. Before startAutoScroll it only
        // clears the queue.
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The task is removed before super, so no move runs on a detached pager, and the
        // main-looper Handler no longer holds a reference to this view.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    /**
     * ViewPager keeps its Scroller private; it is swapped for one whose duration can be stretched.
     * Without it the pager still auto scrolls, at swipe speed.
     */
    private void installScroller() {
        try {
            // Reads ViewPager's internal scroller by field name. If the lookup or the set throws,
            // the catch leaves scroller null.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new DurationScroller(getContext());
            field.set(this, scroller);
        } catch (Exception e) {
            LogUtils.warnWithThrowable(TAG, "set scroller fail: %s", e, e.getMessage());
            scroller = null;
        }
    }

    private static class DurationScroller extends Scroller {
        /**
         * Multiplier applied to auto-scroll durations; 1.0 leaves them unchanged.
         */
        double autoFactor = 1.0;
        boolean slow = false;

        DurationScroller(Context context) {
            super(context, INTERPOLATOR);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The cast truncates. With autoFactor 2.5, a 400 ms animation becomes (int) 1000.0 =
            // 1000 ms during an auto scroll, while a swipe stays at 400 ms.
            super.startScroll(startX, startY, dx, dy, slow ? (int) (duration * autoFactor) : duration);
        }
    }
}
