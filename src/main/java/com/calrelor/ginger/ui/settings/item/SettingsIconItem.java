/*
 * A settings row that shows a title next to an image loaded by a drawee view. The child views are
 * looked up only once inflation finishes. So setTitle and setIcon work only on an instance
 * inflated from a layout containing title_tv and icon_iv; called earlier, they dereference null
 * fields.
 */
package com.calrelor.ginger.ui.settings.item;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;

public class SettingsIconItem extends LinearLayout {
    private final String logTag = "Ginger." + getClass().getSimpleName();

    private TextView titleTv;
    private SimpleDraweeView iconIv;

    public SettingsIconItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingsIconItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsIconItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTv = (TextView) findViewById(R.id.title_tv);
        iconIv  = (SimpleDraweeView) findViewById(R.id.icon_iv);
    }

    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    /**
     * The drawee view loads the image from the given URI, and each call replaces the image set by
     * the previous one.
     */
    public void setIcon(Uri iconURI) {
        iconIv.setImageURI(iconURI);
    }
}
