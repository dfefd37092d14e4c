/*
 * A RecyclerView whose touch input can be switched off and on. While the flag is false, which is
 * its default, events reach neither its items nor its own scrolling. Calling setTouchEnabled(true)
 * passes all three touch paths back to normal RecyclerView handling.
 */
package com.calrelor.ginger.ui.settings.preferences;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PreferencesAboutRecyclerView extends android.support.v7.widget.RecyclerView {

    // Debugging
    private static final String LOG_TAG = "Ginger.PreferencesAboutRecyclerView";

    // Events
    private boolean touchEnabled = false;

    public PreferencesAboutRecyclerView(Context context) {
        super(context);
    }

    public PreferencesAboutRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferencesAboutRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The flag is read again on each event, so a change applies from the next event.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled= touchEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the event without scrolling.
        if(touchEnabled)
            return super.onTouchEvent(event);
        else
            return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Skipping super keeps the event from children and from this view, and false reports it to
        // the parent as unhandled.
        if(touchEnabled)
            return super.dispatchTouchEvent(event);
        else
            return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if(touchEnabled)
            return super.onInterceptTouchEvent(e);
        else
            return false;
    }
}
