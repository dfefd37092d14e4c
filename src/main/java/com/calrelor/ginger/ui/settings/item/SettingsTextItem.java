/*
 * A settings row with a title, a content text, a red dot marker and a trailing arrow. The four
 * child views are found in onFinishInflate. The setters therefore only work on an instance
 * inflated from a layout that contains title_tv, content_tv, red_point and arrow; before that they
 * dereference null.
 */
package com.calrelor.ginger.ui.settings.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelor.ginger.R;

public class SettingsTextItem extends LinearLayout {
    private final String logTag = "Ginger." + getClass().getSimpleName();

    private TextView titleTv;
    private TextView contentTv;
    private ImageView redPointIv;
    private ImageView arrowIv;

    public SettingsTextItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingsTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsTextItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTv = (TextView) findViewById(R.id.title_tv);
        contentTv  = (TextView) findViewById(R.id.content_tv);
        redPointIv = (ImageView) findViewById(R.id.red_point);
        arrowIv = (ImageView) findViewById(R.id.arrow);
    }

    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    public void setContent(CharSequence content) {
        contentTv.setText(content);
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so the arrow gives up its space and the other
     * children of the row can take it.
     */
    public void setArrowVisible(boolean visible) {
        arrowIv.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * The same GONE rule as the arrow applies: a hidden red dot takes no space in the row.
     */
    public void setRedPointVisible(boolean visibale) {
        redPointIv.setVisibility(visibale?View.VISIBLE:View.GONE);
    }
}
