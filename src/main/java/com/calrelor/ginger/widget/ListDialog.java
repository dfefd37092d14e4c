/*
 * Builds a non-cancelable single-choice list dialog. The builder collects a title, a checked
 * index, a listener and rows from resource ids. create() then inflates the layout, shows or hides
 * the title and attaches an adapter. The adapter draws each row with its icon and puts a check
 * mark on the checked row. A tap on a new row moves the mark and reports its index after 300 ms,
 * while a tap on the checked row reports at once. The builder's wrapper listener forwards each
 * reported index to the caller's listener and then dismisses the dialog, and all setters must run
 * before create(), which reads them once.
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

public class ListDialog extends Dialog {

    public ListDialog(Context context) {
        super(context);
    }

    public ListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Dismisses directly instead of going through cancel. Back therefore closes the dialog
        // even though create() marks it non-cancelable, and no cancel listener is notified.
        dismiss();
    }

    /**
     * Holds the settings until create() reads them; the view fields are filled by create() and
     * refer to the views of the most recent dialog built.
     */
    public static class ListDialogBuilder {
        private Context context;
        private String title;
        private TextView titleView;
        private ListView listView;
        private ImageView titleDivider;
        /**
         * Defaults to 0, so the first row gets the check mark unless another index is set; an
         * index outside the rows marks none.
         */
        private int checkedIndex;
        private OnItemSelectListener itemListener;

        /**
         * Rows in display order; each add call appends, so a row's position in this list is the
         * index later reported to the listener.
         */
        private List<ListItem> items = new LinkedList<>();

        public ListDialogBuilder(Context context) {
            this.context = context;
        }

        public ListDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 已选择的索引号
         */
        public ListDialogBuilder setCheckedIndex(int checkedIndex) {
            this.checkedIndex = checkedIndex;
            return this;
        }

        /**
         * Adds one row per pair of ids, and nothing at all when either array is null or their
         * lengths differ. An id of 0 or less is skipped and leaves that part null, e.g. icons {0,
         * x} with texts {a, b} gives a first row with text only.
         */
        public ListDialogBuilder addItems(int[] icons, int[] texts) {
            if(icons != null && texts != null && icons.length == texts.length) {
                for(int i = 0; i < icons.length; i ++) {
                    ListItem item = new ListItem();
                    if(icons[i] > 0)
                        item.icon = context.getResources().getDrawable(icons[i]);
                    if(texts[i] > 0)
                        item.text = context.getResources().getString(texts[i]);
                    items.add(item);
                }
            }
            return this;
        }

        /**
         * 只添加文字项，不显示图像
         */
        public ListDialogBuilder addLabels(int[] texts) {
            // Appends text-only rows; a null array adds nothing, and an id of 0 or less gives a
            // row with no text.
            if(null != texts) {
                for(int i = 0; i < texts.length; i ++) {
                    ListItem item = new ListItem();
                    if(texts[i] > 0)
                        item.text = context.getResources().getString(texts[i]);
                    items.add(item);
                }
            }
            return this;
        }

        public ListDialogBuilder setOnItemSelectListener(OnItemSelectListener listener) {
            this.itemListener = listener;
            return this;
        }

        @SuppressLint("InflateParams")
        public ListDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the shared dialog theme and inflates with no parent view, which is what the
            // InflateParams lint suppression covers.
            final ListDialog dialog = new ListDialog(context, R.style.MiAlertDialog);
            View layout = inflater.inflate(R.layout.list_dialog, null);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView = (TextView) layout.findViewById(R.id.alert_title);
            titleDivider = (ImageView) layout.findViewById(R.id.alert_divider_title);
            listView = (ListView) layout.findViewById(R.id.alert_list);
            // A null or empty title hides both the title and its divider, so the list starts at
            // the top of the dialog.
            if(TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
                titleDivider.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                titleDivider.setVisibility(View.VISIBLE);
            }

            // The adapter receives the builder's own item list, not a copy, plus a wrapper that
            // forwards the index and then dismisses, so each reported selection closes the dialog.
            ListAdapter listAdapter = new ListAdapter(items, checkedIndex, new OnItemSelectListener() {
                @Override
                public void onItemSelected(int index) {
                    if (itemListener != null)
                        itemListener.onItemSelected(index);
                    dialog.dismiss();
                }
            });
            listView.setAdapter(listAdapter);

            // With cancelable off, outside touches do not close the dialog; back still does
            // because onBackPressed calls dismiss.
            dialog.setCancelable(false);
            // Sets the window width to a fixed fraction of the screen while the height wraps the
            // rows.
            dialog.getWindow().setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        /**
         * Truncates 87% of the default display's width in pixels, e.g. 1080 gives 939.6, which is
         * returned as 939.
         */
        private int getDialogWidth() {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return (int) (size.x * 0.87);
        }
    }

    /**
     * Binds rows and owns its own checkedIndex, which starts from the builder's value and then
     * changes on taps without touching the builder.
     */
    private static class ListAdapter extends BaseAdapter {
        List<ListItem> items;
        int checkedIndex;
        Drawable checkedIcon;
        OnItemSelectListener itemListener;
        /**
         * Set when a delayed report is queued and cleared when it runs; while set, it only blocks
         * the immediate report for a tap on the already-checked row.
         */
        boolean selectionPending;

        public ListAdapter(List<ListItem> items, int checkedIndex, OnItemSelectListener listener) {
            this.items = items;
            this.checkedIndex = checkedIndex;
            this.itemListener = listener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ListItem getItemAt(int position) {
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
            // Rows are recycled, so both drawable branches below reset the end drawable; otherwise
            // a reused row could keep an old check mark.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_dialog_item, parent, false);
            }
            TextView view = (TextView) convertView.findViewById(R.id.alert_list_tv);

            ListItem item = getItemAt(position);
            view.setText(item.text);
            if(checkedIndex == position) {
                // The check mark drawable is loaded on first need and reused for the adapter's
                // lifetime.
                if(checkedIcon == null)
                    checkedIcon = parent.getResources().getDrawable(R.drawable.common_selected_icon);
                view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, checkedIcon, null);
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            }
            // A fresh click listener is set on every bind so the captured position matches the row
            // now shown, even in a recycled view.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Example with checkedIndex 2: tapping row 4 sets 4, redraws so the mark
                    // moves, and reports 4 after 300 ms. Tapping row 2 reports 2 at once unless a
                    // delayed report is still queued.
                    if(checkedIndex != position) {
                        checkedIndex = position;
                        notifyDataSetChanged();
                        if(itemListener != null) {
                            selectionPending = true;
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    selectionPending = false;
                                    itemListener.onItemSelected(position);
                                }
                            }, 300);
                        }
                    } else if(itemListener != null && !selectionPending)
                        itemListener.onItemSelected(position);
                }
            });
            return convertView;
        }

    }

    /**
     * One row: an icon drawn at the start of the text, and the text itself; either may be null.
     */
    private static class ListItem {
        Drawable icon;
        CharSequence text;
    }

    /**
     * Receives the zero-based position of the chosen row.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int index);
    }
}
