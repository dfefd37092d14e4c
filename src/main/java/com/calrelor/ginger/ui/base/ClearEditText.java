/*
 * Combines an EditText with a clear button inflated from a layout. The hint is read from the
 * ClearEditText styleable. One internal watcher forwards every text callback to an optional
 * external watcher. It then shows the clear button only while there is text. Tapping the button
 * empties the field. That empty text passes through the same watcher, so the external watcher sees
 * it and the button hides.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrelor.ginger.R;

public class ClearEditText extends LinearLayout {
    private ImageView clearButton;
    private EditText editText;

    /**
     * Only one external watcher is held; setExternalTextWatcher replaces any earlier one. Null
     * means no forwarding.
     */
    private TextWatcher externalWatcher;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.clear_edit_text, this);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ClearEditText, 0, 0);
        clearButton = (ImageView) findViewById(R.id.clear);
        editText = (EditText) findViewById(R.id.edit);

        try {
            // Reads styleable index 0 as the hint. A failed read is ignored and leaves the
            // layout's own hint.
            String hint = a.getString(0);
            editText.setHint(hint);
        } catch (Exception e) {
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (externalWatcher != null) {
                    externalWatcher.onTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (externalWatcher != null) {
                    externalWatcher.beforeTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The external watcher runs before the button's visibility is updated.
                if (externalWatcher != null) {
                    externalWatcher.afterTextChanged(editable);
                }
                if (editable.length() > 0) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the button's width reserved, so the text
                    // field does not resize as text comes and goes.
                    clearButton.setVisibility(INVISIBLE);
                }
            }
        });

        // Recycled only after the last read from the TypedArray, which is the hint above.
        a.recycle();

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    /**
     * Returns the live Editable, so changes made through it trigger the watchers above.
     */
    public Editable getText() {
        return editText.getText();
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void append(CharSequence text) {
        editText.append(text);
    }

    public void setExternalTextWatcher(TextWatcher watcher) {
        externalWatcher = watcher;
    }
}
