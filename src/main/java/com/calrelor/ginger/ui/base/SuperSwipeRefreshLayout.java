/*
 * Moves its single content child (the target) and a footer by one signed offset. Finger movement,
 * from intercepted touches or from nested scroll callbacks, reaches dragBy, which scales and
 * bounds it and hands it to setOffset. setOffset applies the translations and reports progress and
 * readiness to the listener. On release, finishDrag chooses the resting offset, and animateTo
 * moves there through setOffset so the listener hears every step. loadingMore, dragging and
 * nestedInProgress together decide whether a new drag can begin and whether setLoadMore(false) may
 * animate at once.
 */
package com.calrelor.ginger.ui.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.calrelor.ginger.util.LogUtils;

/**
 * Frame around one scrolling view (the target). At the top the target can be pulled down, and
 * springs back on release. At the end it can be pushed up to show the footer view; released once
 * the whole footer shows, it stays there and the listener loads more until setLoadMore(false).
 * Works through nested scrolling with a RecyclerView target and through touch interception with
 * any other view.
 */
public class SuperSwipeRefreshLayout extends ViewGroup implements NestedScrollingParent {
    private static final String TAG = "Ginger.SuperSwipeRefreshLayout";

    /** The content follows the finger at half its speed. */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Length of every spring-back and footer animation, in milliseconds.
     */
    private static final int ANIMATE_DURATION = 200;

    public interface LoadMoreListener {
        void onLoadMore();

        /** How far the footer has been pushed in, in pixels. */
        void onLoadMoreProgress(int progress);

        /** Whether releasing now would load more: true once the whole footer shows. */
        void onLoadMoreStateChanged(boolean ready);
    }

    /**
     * First child that is not the footer, found once and then kept.
     */
    private View target;
    private View footerView;
    /**
     * Read by applyOffset only for negative offsets.
     */
    private boolean targetScrollWithLayout = true;
    private boolean scrollDownEnable = true;
    private boolean scrollUpEnable = true;
    private LoadMoreListener loadMoreListener;
    /**
     * While true, new drags are refused and releases return the content to the footer position.
     */
    private boolean loadingMore;
    /**
     * Last readiness value sent to onLoadMoreStateChanged, so that callback fires only on a
     * change.
     */
    private boolean ready;

    /** Positive: target pulled down from the top; negative: pushed up over the footer. */
    private float offset;
    /**
     * The running spring animation, if any; starting a new one cancels it.
     */
    private ValueAnimator animator;

    private final int touchSlop;
    private float initialY;
    private float lastY;
    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;
    private boolean dragging;

    private final NestedScrollingParentHelper nestedHelper = new NestedScrollingParentHelper(this);
    /**
     * True between an accepted nested scroll and its stop; it blocks the touch path meanwhile.
     */
    private boolean nestedInProgress;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Shown under the target while it is pushed up; replaces any earlier footer.
     */
    public void setFooterView(View view) {
        // The old footer is taken out of the hierarchy. Passing null leaves no footer, and
        // getFooterHeight then returns 0.
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = view;
        if (view != null) {
            // Added last, so it draws over the target.
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * True: the target moves up with the footer. False: the target stays and the footer slides
     * over its bottom.
     */
    public void setTargetScrollWithLayout(boolean scrollWithLayout) {
        this.targetScrollWithLayout = scrollWithLayout;
        applyOffset();
    }

    /** Whether the target can be pulled down at its top. */
    public void setScrollDownEnable(boolean enable) {
        scrollDownEnable = enable;
        if (!enable && offset > 0) {
            animateTo(0);
        }
    }

    /** Whether the target can be pushed up at its end to load more. */
    public void setScrollUpEnable(boolean enable) {
        scrollUpEnable = enable;
        // While loading, the footer stays in view even after pushing is switched off.
        if (!enable && offset < 0 && !loadingMore) {
            animateTo(0);
        }
    }

    public void setOnPushLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * true holds the footer in view as loading; false ends loading and hides the footer.
     */
    public void setLoadMore(boolean loading) {
        loadingMore = loading;
        if (loading) {
            // Uses the footer's measured height, so before the first measure this animates to
            // offset 0.
            animateTo(-getFooterHeight());
        } else if (!dragging && !nestedInProgress) {
            animateTo(0);
        }
    }

    private int getFooterHeight() {
        return footerView == null ? 0 : footerView.getMeasuredHeight();
    }

    private void ensureTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != footerView) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (target != null) {
            // The target fills the area inside the padding exactly; the footer gets the full width
            // and at most that height.
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (footerView != null) {
            footerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        if (target != null) {
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
        if (footerView != null) {
            // Just below the visible area; pushing translates it up into view.
            footerView.layout(left, bottom, left + footerView.getMeasuredWidth(),
                    bottom + footerView.getMeasuredHeight());
        }
        applyOffset();
    }

    private void applyOffset() {
        if (target != null) {
            // A pull-down always moves the target; a push-up moves it only with
            // targetScrollWithLayout. The footer never moves down. Example: offset -120 lifts the
            // footer 120 px into view, and offset 80 leaves it in place.
            target.setTranslationY(offset > 0 || targetScrollWithLayout ? offset : 0);
        }
        if (footerView != null) {
            footerView.setTranslationY(Math.min(offset, 0));
        }
    }

    private void setOffset(float value) {
        offset = value;
        applyOffset();
        // Progress and readiness are reported only at rest or when pushed up, so a pull-down
        // reports nothing. Example: footer 100 high, offset -99.6 gives 99 pushed and not ready;
        // -100 makes it ready and fires the state change once.
        if (offset <= 0 && loadMoreListener != null) {
            int pushed = (int) -offset;
            loadMoreListener.onLoadMoreProgress(pushed);
            boolean nowReady = getFooterHeight() > 0 && pushed >= getFooterHeight();
            if (nowReady != ready) {
                ready = nowReady;
                loadMoreListener.onLoadMoreStateChanged(ready);
            }
        }
    }

    /**
     * Moves the content by a finger movement (positive downwards). Pulling down needs
     * scrollDownEnable and pushing up scrollUpEnable; the offset never passes half the height.
     */
    private void dragBy(float fingerDy) {
        // Example: with height 1000 the cap is 500 either way. A finger moving 40 px down from
        // offset 0 gives +20, and with scrollDownEnable false the result is 0 instead.
        float value = offset + fingerDy * DRAG_RATE;
        float limit = getHeight() / 2f;
        if (value > 0) {
            value = scrollDownEnable ? Math.min(value, limit) : 0;
        } else if (value < 0) {
            value = scrollUpEnable ? Math.max(value, -limit) : 0;
        }
        setOffset(value);
    }

    /** Released: a footer pushed fully into view starts loading, anything else springs back. */
    private void finishDrag() {
        int footerHeight = getFooterHeight();
        // Example: footer 100 high, released at -130 or -100: loading starts and the content
        // settles at -100; released at -60 it springs back to 0.
        if (offset < 0 && footerHeight > 0 && -offset >= footerHeight && !loadingMore) {
            LogUtils.debug(TAG, "load more");
            loadingMore = true;
            animateTo(-footerHeight);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        } else if (loadingMore) {
            // A release during loading returns to the footer position instead of 0.
            animateTo(-footerHeight);
        } else {
            animateTo(0);
        }
    }

    private void animateTo(float to) {
        if (animator != null) {
            animator.cancel();
        }
        // Already at the goal: the cancelled animator is kept, but nothing new starts.
        if (offset == to) {
            return;
        }
        animator = ValueAnimator.ofFloat(offset, to);
        animator.setDuration(ANIMATE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setOffset, so translations and listener callbacks follow
                // the animation.
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private boolean canTargetScrollUp() {
        // -1 asks whether the target can still scroll toward its top, and 1 toward its end; a drag
        // only starts in a direction the target cannot scroll.
        return ViewCompat.canScrollVertically(target, -1);
    }

    private boolean canTargetScrollDown() {
        return ViewCompat.canScrollVertically(target, 1);
    }

    private boolean canDrag() {
        // A drag never starts while loading or during a nested scroll, so the two input paths
        // never move the offset together.
        return isEnabled() && target != null && !loadingMore && !nestedInProgress;
    }

    // ---- touch interception, for targets without nested scrolling ----

    private float getActiveY(MotionEvent ev) {
        int index = ev.findPointerIndex(activePointerId);
        // If the tracked pointer is missing from this event, the last known Y is reused.
        return index < 0 ? lastY : ev.getY(index);
    }

    /** Starts a drag once the finger has moved past the slop in an allowed direction. */
    private void checkStartDrag(float y) {
        float dy = y - initialY;
        // Finger moving up with the target at its end pushes toward the footer; finger moving down
        // with the target at its top pulls.
        if (dy < -touchSlop && scrollUpEnable && !canTargetScrollDown()) {
            dragging = true;
        } else if (dy > touchSlop && scrollDownEnable && !canTargetScrollUp()) {
            dragging = true;
        }
        if (dragging) {
            stopAnimation();
            // Measuring from here rather than from initialY keeps the slop distance out of the
            // drag.
            lastY = y;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                initialY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkStartDrag(getActiveY(ev));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                activePointerId = -1;
                break;
            default:
                break;
        }
        // Once dragging is true, the rest of the gesture comes to onTouchEvent instead of the
        // target.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ensureTarget();
        // A drag already under way keeps being handled even if the state changes mid-gesture.
        if (!canDrag() && !dragging) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                initialY = lastY = ev.getY();
                dragging = false;
                // Claiming the down is needed to receive the moves that follow.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = getActiveY(ev);
                if (!dragging) {
                    checkStartDrag(y);
                } else {
                    dragBy(y - lastY);
                    lastY = y;
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The drag continues with a remaining finger.
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == activePointerId) {
                    // The other of the first two pointers takes over, and lastY is reset to it so
                    // the offset does not jump.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    lastY = ev.getY(newIndex);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    finishDrag();
                }
                activePointerId = -1;
                return true;
            default:
                return true;
        }
    }

    // ---- nested scrolling, for a RecyclerView target ----

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // While loading, nested scrolls are refused, so the target scrolls on its own.
        return isEnabled() && !loadingMore && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedHelper.onNestedScrollAccepted(child, target, axes);
        nestedInProgress = true;
        // Stops a running spring so the finger takes over from the current offset.
        stopAnimation();
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Scrolling back towards the rest position first takes back the pulled or pushed
        // distance before the target itself scrolls.
        if ((offset < 0 && dy < 0) || (offset > 0 && dy > 0)) {
            // Example: offset -30 and dy -100: value 20 crosses rest, so the offset goes to 0 and
            // only -60 of the scroll is consumed, leaving the rest to the target.
            float value = offset - dy * DRAG_RATE;
            if ((offset < 0 && value > 0) || (offset > 0 && value < 0)) {
                consumed[1] = (int) (offset / DRAG_RATE);
                value = 0;
            } else {
                consumed[1] = dy;
            }
            setOffset(value);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // What the target could not scroll moves the content: up past its end, down past its top.
        if (dyUnconsumed != 0) {
            // Positive dyUnconsumed means the target hit its end, so the finger movement is
            // negative and pushes up; negative means it hit its top and pulls down.
            dragBy(-dyUnconsumed);
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        nestedHelper.onStopNestedScroll(target);
        // Only a scroll this layout accepted ends in finishDrag.
        if (nestedInProgress) {
            nestedInProgress = false;
            finishDrag();
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // A fling while the content is moved would scroll it away from under the finger.
        return offset != 0;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedHelper.getNestedScrollAxes();
    }
}
