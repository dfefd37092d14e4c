/*
 * A FrameLayout that holds the chat's emoji panel, which ChatFooter shows and hides against the
 * soft keyboard. A hidden flag, checked during measure, collapses the view to zero size and GONE.
 * A keyboardShowing flag makes setVisibility(VISIBLE) do nothing while the keyboard is up. Any
 * setVisibility(VISIBLE) clears the hidden flag, so marking the panel hidden and then showing it
 * again cancels the collapse.
 */
package com.calrelor.ginger.ui.chat.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calrelor.ginger.util.LogUtils;

public class ChatPanelContainer extends FrameLayout {

    private static final String TAG = "Ginger.ChatPanel";

    private boolean hidden = false;
    private boolean shown = true;
    private boolean keyboardShowing = false;

    public ChatPanelContainer(Context context) {
        super(context);
    }

    public ChatPanelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatPanelContainer(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        LogUtils.debug(TAG, "jdoe::onMeasure  width:%d, height:%d, isHide: %B",
                MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec), hidden);

        // setVisibility(GONE) here only takes effect on a later layout, so the specs are also
        // forced to an exact 0 to keep the container from taking space in this pass.
        if(hidden) {
            setVisibility(GONE);

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        LogUtils.debug(TAG, "jdoe::onLayout change: %B, l:%d, t:%d, r:%d, b:%d",
                changed, left, top, right, bottom);

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtils.debug(TAG, "jdoe::onSizeChanged  w:%d, h:%d, oldw:%d, oldh:%d",
                w, h, oldw, oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setKeybordShowing(boolean showing) {
        keyboardShowing = showing;
    }

    /**
     * setShow(false) only records the flag. setShow(true) shows the view through super, bypassing
     * both the keyboard check and the hidden reset in setVisibility below.
     */
    public void setShow(boolean show) {
        shown = show;
        if(shown) {
            super.setVisibility(VISIBLE);
        }
    }

    public void setHide(boolean hide) {
        hidden = hide;
    }

    @Override
    public void setVisibility(int visibility) {
        // VISIBLE clears hidden even when the request is then dropped. The view changes only if
        // the value differs and is not VISIBLE while keyboardShowing is set.
        if(visibility == VISIBLE) {
            hidden = false;
        }

        if(visibility != getVisibility() && !(keyboardShowing && visibility == VISIBLE)) {
            super.setVisibility(visibility);
        }
    }

    public boolean isHidden() {
        return hidden;
    }
}
