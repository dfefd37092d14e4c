/*
 * Hosts a ViewPager narrower than itself so that side pages show and respond to swipes. The pager
 * is found once after inflation. The container registers itself as the pager's page listener and
 * passes every callback on to the one listener set from outside. Touches that reach the container
 * are shifted into the pager's centre and fed to the pager's onTouchEvent. While a scroll is in
 * progress, each scroll step invalidates the container so the parts drawn outside the pager's
 * bounds follow.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around a narrower ViewPager (its child) that lets the neighbouring pages show at the
 * sides. Children are not clipped, swipes on the side areas are passed on to the pager, and the
 * frame redraws while the pages scroll.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final String TAG = "Ginger.PagerContainer";

    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean needsRedraw;
    private final Point initialTouch = new Point();

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Lets children draw outside their own bounds, where the side pages appear.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first ViewPager among the inflated children is used. A pager added later in
        // code is never found, and touches then get the default handling.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewPager) {
                pager = (ViewPager) getChildAt(i);
                pager.addOnPageChangeListener(this);
                break;
            }
        }
    }

    /**
     * The listener hears the pager's page changes; one at a time, null for none.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pager == null) {
            return super.onTouchEvent(ev);
        }
        // Touches outside the pager are moved so they start at the pager's centre (in its own
        // coordinates), which lets a swipe on a side page scroll the pager. They go to the pager
        // itself, not its pages, so a touch at the side never taps the centre card.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            initialTouch.x = (int) ev.getX();
            initialTouch.y = (int) ev.getY();
        }
        // The same shift applies to every later event of the gesture, so relative movement is
        // kept. Example: pager 600 wide, down at x 50: the shift is 250, so the down lands at 300
        // and a move to 80 lands at 330.
        ev.offsetLocation(pager.getWidth() / 2 - initialTouch.x, pager.getHeight() / 2 - initialTouch.y);
        return pager.onTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (needsRedraw) {
            invalidate();
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Redraws run from the first non-idle state until the pager settles.
        needsRedraw = state != ViewPager.SCROLL_STATE_IDLE;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
