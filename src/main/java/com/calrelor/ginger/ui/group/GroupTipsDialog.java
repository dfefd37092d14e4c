/*
 * A dialog with an optional message and up to two text buttons, assembled by the nested builder.
 * Callers set the message, button labels and listeners, then call create(), which inflates the
 * layout, hides the parts left unset, stretches a single button across the row and sizes the
 * window to 87% of the display width. The dialog cannot be cancelled or closed by an outside
 * touch, and its key listener reports back key events as consumed.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelor.ginger.R;

public class GroupTipsDialog extends Dialog {

    public GroupTipsDialog(Context context) {
        super(context);
    }

    public GroupTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onBackPressed() {
        // Dismisses even though create() marks the dialog as not cancelable.
        dismiss();
    }

    public static class GroupTipsDialogBuilder {
        private String message;
        private String positiveText;
        private String negativeText;
        private Context context;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Controls only whether the positive button dismisses after its listener; create() always
         * makes the dialog itself non-cancelable.
         */
        private boolean cancelable = true;
        private TextView messageView;
        private TextView positiveView;
        private TextView negativeView;

        public GroupTipsDialogBuilder(Context context) {
            this.context = context;
        }

        public GroupTipsDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GroupTipsDialogBuilder setCancelable(boolean b) {
            cancelable = b;
            return this;
        }

        /**
         * A null label hides this button in create(); with a null listener a click only applies
         * the dismiss rule.
         */
        public GroupTipsDialogBuilder setPositiveButton(String positive,
                                                        DialogInterface.OnClickListener listener) {
            this.positiveText = positive;
            this.positiveListener = listener;
            return this;
        }

        public GroupTipsDialogBuilder setNegativeButton(String negative,
                                                        DialogInterface.OnClickListener listener) {
            this.negativeText = negative;
            this.negativeListener = listener;
            return this;
        }

        @SuppressLint("InflateParams")
        public GroupTipsDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final GroupTipsDialog dialog = new GroupTipsDialog(context,
                    R.style.GroupTipsDialog);
            // Inflated without a parent, so its size comes from the LayoutParams given to
            // setContentView and from the window size set below.
            View layout = inflater.inflate(R.layout.group_tips_dialog, null);
            positiveView = (TextView) layout.findViewById(R.id.bn_alert_positive);
            negativeView = (TextView) layout.findViewById(R.id.bn_alert_negtive);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (positiveText != null) {
                // With no negative button, the positive one takes the whole row; -1 is
                // MATCH_PARENT.
                if (negativeText == null) {
                    LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) positiveView
                            .getLayoutParams();
                    buttonLayoutParams.width = -1;
                    positiveView.setLayoutParams(buttonLayoutParams);
                }
                positiveView.setText(positiveText);
                positiveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                        // The listener runs before the dismiss, and the dismiss happens only when
                        // cancelable is true, so a caller can keep the dialog open.
                        if (cancelable) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                positiveView.setVisibility(View.GONE);
            }
            if (negativeText != null) {
                // With no positive button, the negative one gets the positive button's params
                // object with width -1, which makes it span the row.
                if (positiveText == null) {
                    LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) positiveView
                            .getLayoutParams();
                    buttonLayoutParams.width = -1;
                    negativeView.setLayoutParams(buttonLayoutParams);
                }
                negativeView.setText(negativeText);
                negativeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                        // The negative button dismisses after its listener whatever cancelable
                        // holds.
                        dialog.dismiss();
                    }
                });
            } else {
                negativeView.setVisibility(View.GONE);
            }
            messageView = (TextView) layout.findViewById(R.id.alert_message);
            // A null message hides the message view; an empty string still shows it.
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
            }
            // The system never cancels this dialog; it closes through the buttons or a dismiss
            // call.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int key,
                                     KeyEvent event) {
                    // Returns true for back key events, so they count as consumed; other keys pass
                    // through.
                    return (event.getKeyCode() == KeyEvent.KEYCODE_BACK);
                }
            });

            // Width is a share of the display width and height wraps the content.
            dialog.getWindow().setLayout(computeDialogWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        private int computeDialogWidth() {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            // Example: a 1080px-wide display gives (int) 939.6 = 939px.
            return (int) (point.x * 0.87);
        }

    }
}
