/*
 * A settings row pairing a title with a checkbox toggle. The constructors chain down to the
 * three-argument one. The child views are found in onFinishInflate, so every setter and
 * getIsChecked need the row to have been inflated from a layout holding title_tv and item_switch.
 */
package com.calrelor.ginger.ui.settings.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelor.ginger.R;

public class SettingsSwitchItem extends LinearLayout {
    private final String logTag = "Ginger." + getClass().getSimpleName();

    private TextView titleTv;
    private CheckBox switchCb;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public SettingsSwitchItem(Context context) {
        this(context, null);
    }

    public SettingsSwitchItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsSwitchItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTv  = (TextView) findViewById(R.id.title_tv);
        switchCb = (CheckBox) findViewById(R.id.item_switch);
    }

    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    /**
     * The listener goes straight to the checkbox, so its callback receives the checkbox as the
     * button argument, not this row.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
        switchCb.setOnCheckedChangeListener(listener);
    }

    /**
     * This goes through the checkbox, so a listener already attached also fires when the state
     * changes here, not only on user taps.
     */
    public void setChecked(boolean isChecked) {
        switchCb.setChecked(isChecked);
    }

    public boolean getIsChecked() {
        return switchCb.isChecked();
    }

}
