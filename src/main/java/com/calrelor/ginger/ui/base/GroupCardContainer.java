/*
 * A FrameLayout that logs the arguments of every measure and layout pass through LogUtils, then
 * delegates to FrameLayout unchanged. Sizing and placement are the same as a plain FrameLayout.
 * The measure specs are logged as raw packed ints, with mode and size combined as MeasureSpec
 * encodes them.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calrelor.ginger.util.LogUtils;

public class GroupCardContainer extends FrameLayout {
    private static final String TAG = "Ginger.GroupCardContainer";

    public GroupCardContainer(Context context) {
        super(context);
    }

    public GroupCardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupCardContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Logs the changed flag and the left, top, right and bottom edges in the parent's
        // coordinates before the children are placed.
        LogUtils.info(TAG, "onLayout %B, %d %d %d %d", changed, left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtils.info(TAG, "onMeasure %d %d", widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
