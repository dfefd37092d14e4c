/*
 * A RecyclerView whose touch handling can be switched off, and which starts with it off. While
 * disabled, all three touch hooks skip RecyclerView's own handling. dispatchTouchEvent returns
 * false, so neither the list nor its item views receive the gesture. Only touch input is gated,
 * not scrolling started by calls.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomScrollRecyclerView extends RecyclerView {
    private static final String TAG = "Ginger.PreferencesAboutRecyclerView";

    private boolean touchEnabled = false;

    public CustomScrollRecyclerView(Context context) {
        super(context);
    }

    public CustomScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The true here only matters if this method is reached while disabled. Normal dispatch is
        // already stopped in dispatchTouchEvent.
        return touchEnabled ? super.onTouchEvent(event) : true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return touchEnabled ? super.dispatchTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchEnabled ? super.onInterceptTouchEvent(event) : false;
    }
}
