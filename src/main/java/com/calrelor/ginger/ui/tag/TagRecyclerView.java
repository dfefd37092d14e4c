/*
 * Lets a RecyclerView step back from a gesture so its children get it. When interception is
 * enabled and a callback is set, an ACTION_DOWN sets the intercepting flag and notifies the
 * callback. While that flag holds, onInterceptTouchEvent returns false without asking
 * RecyclerView, and ACTION_UP clears it. The dispatch and touch overrides only log.
 */
package com.calrelor.ginger.ui.tag;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calrelor.ginger.util.LogUtils;

public class TagRecyclerView extends RecyclerView {
    private static final String TAG = "Ginger.TagRecyclerView";

    private TouchCallback touchCallback;
    /**
     * Set from outside; it is read only when an ACTION_DOWN or ACTION_UP arrives.
     */
    private boolean interceptEnabled;
    /**
     * True from an accepted ACTION_DOWN until the next ACTION_UP. While it is true, RecyclerView's
     * own interception is bypassed.
     */
    private boolean intercepting;

    public TagRecyclerView(Context context) {
        super(context);
    }

    public TagRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public void setInterceptEnabled(boolean enabled) {
        interceptEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        boolean result = super.dispatchTouchEvent(e);
        LogUtils.verbose(TAG, "devtest: dispatchTouchEvent %B, %s", result, e.getAction());
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = super.onTouchEvent(e);
        LogUtils.verbose(TAG, "devtest: onTouchEvent %B, %s", result, e.getAction());
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean result = false;

        LogUtils.verbose(TAG, "devtest: onInterceptTouchEvent1 %B, %s, scrollState %d",
                interceptEnabled, e.getAction(), getScrollState());

        // A callback is required to enter the state. The method returns false, so RecyclerView
        // does not claim the gesture, and the down event never reaches
        // super.onInterceptTouchEvent.
        if (interceptEnabled && e.getAction() == MotionEvent.ACTION_DOWN && touchCallback != null) {
            intercepting = true;
            touchCallback.onInterceptStateChanged(intercepting);
            return result;
        } else if (!interceptEnabled && MotionEvent.ACTION_UP == e.getAction()) {
            if (touchCallback != null) {
                touchCallback.onInterceptStateChanged(false);
            }
        }

        if (MotionEvent.ACTION_UP == e.getAction()) {
            // Every lift ends the state, so the next gesture starts from RecyclerView's normal
            // interception unless another ACTION_DOWN re-enters it.
            intercepting = false;
        }

        if (!intercepting) {
            result = super.onInterceptTouchEvent(e);
        } else {
            return result;
        }

        LogUtils.verbose(TAG, "devtest: onInterceptTouchEvent2 %B, %s, scrollState %d",
                result, e.getAction(), getScrollState());
        return result;
    }

    public interface TouchCallback {
        void onInterceptStateChanged(boolean interceptEnabled);
    }
}
