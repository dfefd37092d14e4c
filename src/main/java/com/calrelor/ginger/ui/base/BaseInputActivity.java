/*
 * Shows one text field, prefilled from the "intent_input_text" extra, and returns the edited text
 * to the caller under that same key. A single control is both confirm and cancel. Its label
 * switches between cancel and OK as the field empties or fills. Tapping it finishes with
 * RESULT_CANCELED when the text is empty, or with RESULT_OK and the text otherwise. Length is
 * capped by a MaxLengthTextWatcher built from "intent_max_length".
 */
package com.calrelor.ginger.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.ui.MiBaseActivity;
import com.calrelor.ginger.util.GeneralUtils;

public class BaseInputActivity extends MiBaseActivity {
    private static final String TAG = "Ginger.BaseInputActivity";

    private EditText inputEditText;
    private TextView confirmButton;
    private int maxLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String text = getIntent().getStringExtra("intent_input_text");
        // Read before the layout is inflated. A caller that omits the extra gets a limit of 100.
        maxLength = getIntent().getIntExtra("intent_max_length", 100);

        setContentView(R.layout.base_input_ui);
        inputEditText = (EditText) findViewById(R.id.input_edittext);
        confirmButton = (TextView) findViewById(R.id.ctrl_btn);

        // Null or empty text leaves the field empty. The label watcher is attached only after
        // this, so prefilling does not change the button's initial label.
        if (!TextUtils.isEmpty(text)) {
            inputEditText.append(text);
        }

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    confirmButton.setText(R.string.cancel);
                } else {
                    confirmButton.setText(R.string.ok);
                }
            }
        });
        inputEditText.addTextChangedListener(new MaxLengthTextWatcher(inputEditText, maxLength));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same emptiness test as the label watcher, so the button's action always
                // matches its current label.
                if (TextUtils.isEmpty(inputEditText.getText())) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("intent_input_text", inputEditText.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Every exit path goes through here, so the soft keyboard is hidden before the activity
     * closes. Passing 0, 0 afterwards suppresses the exit transition animation.
     */
    @Override
    public void finish() {
        GeneralUtils.hideSoftKeyboard(this);
        super.finish();
        overridePendingTransition(0, 0);
    }
}
