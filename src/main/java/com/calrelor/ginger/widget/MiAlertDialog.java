/*
 * Builds a non-cancelable alert dialog from a custom layout with an optional title, message,
 * custom view and up to two buttons. The builder stores text, listeners and accessibility
 * descriptions, and create() shows, hides or resizes each part of the layout from what was set.
 * Button taps call the listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. The
 * positive button then dismisses only when dismissOnClick is true, and the negative button
 * dismisses unconditionally. A key listener consumes back key events, and all setters must be
 * called before create().
 */
package com.calrelor.ginger.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelor.ginger.R;

/**
 * 使用自定义布局的Alert Dialog
 */

public class MiAlertDialog extends Dialog {

    public MiAlertDialog(Context context) {
        super(context);
    }

    public MiAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Dismisses without going through cancel; back key events are consumed first by the key
        // listener set in create().
        dismiss();
    }

    /**
     * The view fields are filled in by create() and point at the views of the last dialog built.
     */
    public static class MiAlertDialogBuilder {
        private Context context;
        private String positiveText;
        private String negativeText;
        private String title;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private String message;
        private View customView = null;
        private Button positiveButton;
        private Button negativeButton;
        private TextView titleView;
        private TextView messageView;
        private FrameLayout customViewContainer;
        private FrameLayout customPanel;
        private ImageView divider;
        private ImageView titleDivider;

        /**
         * Used as accessibility content descriptions for the dialog and its buttons; they default
         * to empty strings so the setters are optional.
         */
        private String dialogDescription = "";
        private String negativeDescription = "";
        private String positiveDescription = "";
        /**
         * Affects only the positive button; the negative button dismisses regardless of this flag.
         */
        private boolean dismissOnClick = true;

        public MiAlertDialogBuilder(Context context) {
            this.context = context;
        }

        public MiAlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MiAlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MiAlertDialogBuilder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public MiAlertDialogBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public MiAlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public MiAlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Returns void, so it cannot be chained; it must be called before create(), which reads
         * the value once.
         */
        public void setDialogDescription(String desc) {
            this.dialogDescription = desc;
        }

        public void setNegativeDescription(String desc) {
            this.negativeDescription = desc;
        }

        public void setPositiveDescription(String desc) {
            this.positiveDescription = desc;
        }

        @SuppressLint("InflateParams")
        public MiAlertDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MiAlertDialog dialog = new MiAlertDialog(context, R.style.MiAlertDialog);
            View layout = inflater.inflate(R.layout.mi_alert_dialog, null);
            // The whole dialog layout gets the dialog description for accessibility.
            layout.setContentDescription(dialogDescription);

            positiveButton = (Button) layout.findViewById(R.id.bn_alert_positive);
            negativeButton = (Button) layout.findViewById(R.id.bn_alert_negtive);

            customViewContainer = (FrameLayout) layout.findViewById(R.id.custom_view);
            customPanel = (FrameLayout) layout.findViewById(R.id.customPanel);
            divider = (ImageView) layout.findViewById(R.id.alert_divider_1);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // A null positive text hides that button entirely; any non-null text, even empty,
            // shows it.
            if (positiveText != null) {
                if (negativeText == null) {
                    // With only a positive button, it is stretched to the full row width of its
                    // LinearLayout parent.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.FILL_PARENT;
                    positiveButton.setLayoutParams(params);
                }
                positiveButton.setText(positiveText);
                positiveButton.setContentDescription(positiveDescription);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                        }
                        // With dismissOnClick false, the dialog stays open after the listener
                        // runs, so the listener must dismiss it when done.
                        if(dismissOnClick)
                            dialog.dismiss();
                    }
                });
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            // A null negative text hides that button and the divider next to it.
            if (negativeText != null) {
                if (positiveText == null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.FILL_PARENT;
                    negativeButton.setLayoutParams(params);
                }
                negativeButton.setText(negativeText);
                negativeButton.setContentDescription(negativeDescription);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
                        }
                        // The negative button always closes the dialog after its listener, if any,
                        // has run.
                        dialog.dismiss();
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
                // This divider separates the two buttons, so it is hidden when only the positive
                // button remains.
                View splitter = layout.findViewById(R.id.alert_divider_2);
                splitter.setVisibility(View.GONE);
            }

            titleView = (TextView) layout.findViewById(R.id.alert_title);
            titleDivider = (ImageView) layout.findViewById(R.id.alert_divider_title);
            // A null or empty title hides both the title and its divider.
            if(TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
                titleDivider.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                titleDivider.setVisibility(View.VISIBLE);
            }

            messageView = (TextView) layout.findViewById(R.id.alert_message);
            // Only null hides the message; an empty string keeps the message view visible.
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
            }
            // The custom panel stays in its layout state unless a custom view is given, and then
            // it is made visible.
            if (customView != null) {
                FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                customPanel.setVisibility(View.VISIBLE);
                // A view can have only one parent, so passing a view that is already attached, or
                // building twice with the same view, makes addView throw.
                customViewContainer.addView(customView, l);

            }
            // The divider above the buttons appears only when at least one button is shown.
            if (positiveText != null || negativeText != null) {
                divider.setVisibility(View.VISIBLE);
            }
            // Cancelable off and cancel on outside touch off, so neither an outside tap nor cancel
            // handling closes the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Returns true for every back key event, both down and up, which consumes it before
            // the dialog's own key handling; other keys pass through.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            // The width is computed from the screen and the height wraps the content.
            dialog.getWindow().setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        /**
         * 取屏幕宽度，让dialog窗口宽度为屏幕87％
         */
        private int getDialogWidth() {
            // Example: a 1440 px wide display gives 1252.8, which the cast truncates to 1252.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return (int) (size.x * 0.87);
        }
    }
}
