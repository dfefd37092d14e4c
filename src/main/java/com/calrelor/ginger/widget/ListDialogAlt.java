/*
 * Builds a non-cancelable single-choice list dialog from rows given as pairs of icon and text
 * resource ids. create() inflates the layout, shows the title only when one is set, and hands the
 * rows and checked index to an adapter. The adapter marks the checked row and reports taps through
 * a wrapper listener that calls the caller's listener and then dismisses the dialog. A tap on a
 * different row moves the mark first and reports 300 ms later, while a tap on the checked row
 * reports at once. Builder setters must be called before create(), since it reads their values
 * when building.
 */
package com.calrelor.ginger.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrelor.ginger.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Alert Dialog带列表形式的选择组件
 */

public class ListDialogAlt extends Dialog {

    public ListDialogAlt(Context context) {
        super(context);
    }

    public ListDialogAlt(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Calls dismiss rather than cancel, so back closes the dialog even though create() turns
        // cancelable off, and no cancel listener runs.
        dismiss();
    }

    /**
     * Keeps the dialog settings until create(); the view fields are assigned inside create() and
     * refer to the last dialog it built.
     */
    public static class ListDialogAltBuilder {
        private Context context;
        private String title;
        private TextView titleView;
        private ListView listView;
        private ImageView titleDivider;
        /**
         * Unset means 0, so the first row shows the check mark; an index outside the rows leaves
         * every row unmarked.
         */
        private int checkedIndex;
        private OnAltItemSelectListener itemListener;

        /**
         * Display order of the rows; a row's position here is the index passed to the listener.
         */
        private List<ListAltItem> items = new LinkedList<ListAltItem>();

        public ListDialogAltBuilder(Context context) {
            this.context = context;
        }

        public ListDialogAltBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 已选择的索引号
         */
        public ListDialogAltBuilder setCheckedIndex(int checkedIndex) {
            this.checkedIndex = checkedIndex;
            return this;
        }

        /**
         * Adds one row per id pair and skips everything when an array is null or the lengths
         * differ. An id of 0 or less leaves that icon or text null, e.g. icons {0} with texts {t}
         * gives one row with text and no icon.
         */
        public ListDialogAltBuilder addItems(int[] icons, int[] texts) {
            if(icons != null && texts != null && icons.length == texts.length) {
                for(int i = 0; i < icons.length; i ++) {
                    ListAltItem item = new ListAltItem();
                    if(icons[i] > 0)
                        item.icon = context.getResources().getDrawable(icons[i]);
                    if(texts[i] > 0)
                        item.text = context.getResources().getString(texts[i]);
                    items.add(item);
                }
            }
            return this;
        }

        public ListDialogAltBuilder setOnItemSelectListener(OnAltItemSelectListener listener) {
            this.itemListener = listener;
            return this;
        }

        @SuppressLint("InflateParams")
        public ListDialogAlt create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Applies the shared dialog theme; the layout is inflated without a parent, the case
            // the InflateParams suppression covers.
            final ListDialogAlt dialog = new ListDialogAlt(context, R.style.MiAlertDialog);
            View layout = inflater.inflate(R.layout.list_dialog, null);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView = (TextView) layout.findViewById(R.id.alert_title);
            titleDivider = (ImageView) layout.findViewById(R.id.alert_divider_title);
            listView = (ListView) layout.findViewById(R.id.alert_list);
            // An empty or null title hides the title view and its divider together.
            if(TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
                titleDivider.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                titleDivider.setVisibility(View.VISIBLE);
            }

            // Passes the builder's own list object and a wrapper that forwards the index to the
            // caller's listener, if any, and then dismisses the dialog on every call.
            ListAltAdapter listAdapter = new ListAltAdapter(items, checkedIndex, new OnAltItemSelectListener() {
                @Override
                public void onItemSelected(int index) {
                    if (itemListener != null)
                        itemListener.onItemSelected(index);
                    dialog.dismiss();
                }
            });
            listView.setAdapter(listAdapter);

            // Turning cancelable off stops outside touches from closing the dialog; back still
            // closes it through onBackPressed.
            dialog.setCancelable(false);
            // Fixes the width from getDialogWidth and lets the height follow the list content.
            dialog.getWindow().setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        private int getDialogWidth() {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Casting truncates, e.g. a 720 px wide display gives 626.4, returned as 626.
            return (int) (size.x * 0.87);
        }
    }

    /**
     * Draws rows and keeps a checkedIndex of its own that starts from the builder's value and
     * moves on taps.
     */
    private static class ListAltAdapter extends BaseAdapter {
        List<ListAltItem> items;
        int checkedIndex;
        Drawable checkedIcon;
        OnAltItemSelectListener itemListener;

        public ListAltAdapter(List<ListAltItem> items, int checkedIndex, OnAltItemSelectListener listener) {
            this.items = items;
            this.checkedIndex = checkedIndex;
            this.itemListener = listener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ListAltItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused; each bind below resets the text, both drawables and
            // the click listener, so no state from an earlier row remains.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_dialog_item, parent, false);
            }
            TextView view = (TextView) convertView.findViewById(R.id.alert_list_tv);

            ListAltItem item = getItemAt(position);
            view.setText(item.text);
            if(checkedIndex == position) {
                // The check mark drawable is loaded lazily once and then shared by every checked
                // row this adapter draws.
                if(checkedIcon == null)
                    checkedIcon = parent.getResources().getDrawable(R.drawable.common_selected_icon);
                view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, checkedIcon, null);
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            }
            // Replaced on every bind so the captured position belongs to the row currently shown.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Example with checkedIndex 1: tapping row 3 stores 3, redraws to move the
                    // mark, and reports 3 after 300 ms through the view's handler. Tapping row 1
                    // reports 1 immediately.
                    if(checkedIndex != position) {
                        checkedIndex = position;
                        notifyDataSetChanged();
                        if(itemListener != null)
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    itemListener.onItemSelected(position);
                                }
                            }, 300);
                    } else if(itemListener != null)
                        itemListener.onItemSelected(position);
                }
            });
            return convertView;
        }

    }

    /**
     * One row: an icon shown before the text, and the text; either can be null.
     */
    private static class ListAltItem {
        Drawable icon;
        CharSequence text;
    }

    /**
     * Called with the zero-based position of the tapped row.
     */
    public interface OnAltItemSelectListener {
        void onItemSelected(int index);
    }
}
