/*
 * Lays a plain view, as tall as the system status bar, across the top of the activity's decor
 * view, and lets callers show, hide and colour it. The view is created lazily by the first
 * setStatusBarTintEnabled(true), so setStatusBarTintResource has an effect only after that. Later
 * disables set the view to GONE, and re-enables make the same view VISIBLE again without adding a
 * second one.
 */
package com.calrelor.ginger.ui.base;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the area behind a translucent status bar: a view of the status bar's height is laid over
 * the top of the window's decor view.
 */
public class SystemBarConfig {
    private final Activity activity;
    /**
     * Null until the first enable; after that the one view is reused for the life of this object.
     */
    private View statusBarTintView;

    public SystemBarConfig(Activity activity) {
        this.activity = activity;
    }

    /**
     * The tint view is added on first enable and only hidden when disabled.
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        if (enabled && statusBarTintView == null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            statusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            // FrameLayout params with TOP gravity pin the tint to the top edge of the decor view,
            // with its width matching the parent.
            params.gravity = Gravity.TOP;
            decorView.addView(statusBarTintView, params);
        }
        if (statusBarTintView != null) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Ignored until the tint is enabled.
     */
    public void setStatusBarTintResource(int res) {
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundResource(res);
        }
    }

    private int getStatusBarHeight() {
        Resources res = activity.getResources();
        // The height comes from the platform's own dimension resources. If the name is not found,
        // getIdentifier returns 0 and the height falls back to 0, which gives a zero-high tint
        // view.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
