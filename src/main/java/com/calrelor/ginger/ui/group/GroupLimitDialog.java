/*
 * Builds a tips dialog that shows one optional message in a window sized from the screen width.
 * The Builder collects the message and a cancelable flag. build() then inflates the layout, hides
 * the message view when no message was set, applies the flag to both cancelling and outside
 * touches, and sets the window size. A key listener consumes the back key, so only an outside
 * touch, when cancelable, or a call in code closes the dialog.
 */
package com.calrelor.ginger.ui.group;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calrelor.ginger.R;

public class GroupLimitDialog extends Dialog {

    public GroupLimitDialog(Context context) {
        super(context);
    }

    public GroupLimitDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dismisses regardless of the cancelable flag, unlike the platform default, which cancels only
     * when cancelable; the Builder's key listener keeps the back key from reaching here.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    public static class Builder {
        private Context context;
        private String message;
        /**
         * Reassigned on each build, so it refers to the message view of the last dialog built.
         */
        private TextView messageView;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        @SuppressLint("InflateParams")
        public GroupLimitDialog build() {
            LayoutInflater layoutInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final GroupLimitDialog dialog = new GroupLimitDialog(context, R.style.GroupTipsDialog);
            // Inflated without a parent; setContentView supplies the layout params instead.
            View layout = layoutInflater.inflate(R.layout.group_limit_dialog, null);
            dialog.setContentView(layout, new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            messageView = (TextView) layout.findViewById(R.id.alert_message);
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
            }

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            // Returning true for the back key consumes it before the dialog's own key handling.
            // The back key therefore does not close the dialog; touching outside does when cancelable.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
                }
            });
            // Set after the content view, with a width of 60% and a height of 30% of the screen
            // width: a 1080-pixel-wide display gives 648 by 324.
            dialog.getWindow().setLayout(getDialogWidth(), getDialogHeight());
            return dialog;
        }

        private int getDialogWidth() {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();

            display.getSize(point);
            return (int) (point.x * 0.6);
        }

        private int getDialogHeight() {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();

            display.getSize(point);
            // Uses the display width (point.x), not the height, so the window keeps a 2:1 shape in
            // either orientation.
            return (int) (point.x * 0.3);
        }
    }
}
