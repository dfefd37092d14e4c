/*
 * ViewPager with a flag that switches off finger swiping by refusing to intercept or handle
 * touches while the flag is false.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off. Pages still change through setCurrentItem, as the
 * tab bars do.
 */
public class MiViewPager extends ViewPager {
    private static final String TAG = "Ginger.MiViewPager";

    /**
     * Starts true, so the pager swipes like a plain ViewPager until setScrollable(false).
     */
    private boolean scrollable = true;

    public MiViewPager(Context context) {
        super(context);
    }

    public MiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves every touch to the page's own views.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unhandled instead of letting the pager drag.
        return scrollable && super.onTouchEvent(ev);
    }
}
