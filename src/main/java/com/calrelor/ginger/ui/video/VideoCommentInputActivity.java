/*
 * Lets the user type a video comment, with a live preview in a centred comment bubble that shows
 * the logged-in user's avatar. The single button reads cancel while the text is empty and ok
 * otherwise. A tap returns RESULT_CANCELED for empty text, or RESULT_OK with the text under
 * "intent_input_text". finish hides the soft keyboard and turns off the exit transition.
 */
package com.calrelor.ginger.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.ui.MiBaseActivity;

public class VideoCommentInputActivity extends MiBaseActivity {

    private static final String logTag = "Ginger.VideoCommentInputActivity";

    private EditText    inputEdit;
    private TextView    ctrlBtn;
    private VideoCommentView commentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_comment_input_ui);
        // find views - start
        inputEdit = (EditText) findViewById(R.id.input_edittext);
        ctrlBtn = (TextView) findViewById(R.id.ctrl_btn);
        commentView = (VideoCommentView) findViewById(R.id.video_comment);
        // find views - end
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        commentView.setAvatar(AppFacade.getInstance().getLoginUserId());
        commentView.setContent("");
        commentView.setLayoutParams(params);
        commentView.setActionsVisible(false);
        commentView.setVisibility(View.VISIBLE);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label follows whether the text is empty, matching what a tap on the button
                // will do.
                if (TextUtils.isEmpty(s)) {
                    ctrlBtn.setText(R.string.cancel);
                } else {
                    ctrlBtn.setText(R.string.ok);
                }
                // Each edit is copied into the preview bubble.
                commentView.setContent(s);
            }
        });
        ctrlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same emptiness check as the label decides the result, so the button always
                // does what it says.
                if (TextUtils.isEmpty(inputEdit.getText())) {
                    setResult(Activity.RESULT_CANCELED);
                    VideoCommentInputActivity.this.finish();
                } else {
                    Intent result = new Intent();
                    result.putExtra("intent_input_text", inputEdit.getText().toString());
                    setResult(Activity.RESULT_OK, result);
                    VideoCommentInputActivity.this.finish();
                }
            }
        });

    }

    @Override
    public void finish() {
        // The keyboard is hidden before the activity goes; overridePendingTransition(0, 0) after
        // super.finish turns off the exit animation.
        GeneralUtils.hideSoftKeyboard(this);
        super.finish();
        this.overridePendingTransition(0, 0);
    }
}
