/*
 * Caps the text of an EditText while the user edits it. onTextChanged records where the latest
 * insertion ends, afterTextChanged trims any excess from just before that point, and the optional
 * counter view is refreshed with the current length. The watcher does not attach itself: the
 * caller passes it to the EditText's addTextChangedListener.
 */
package com.calrelor.ginger.ui.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.calrelor.ginger.util.LogUtils;

/**
 * Keeps an EditText at most maxLength characters: what an edit adds past the cap is cut from the
 * end of the inserted text. An optional TextView shows "length/maxLength".
 */
public class MaxLengthTextWatcher implements TextWatcher {
    private static final String TAG = "Ginger.MaxLengthTextWatcher";

    private final EditText editText;
    private final TextView lengthView;
    private final int maxLength;
    /** End of the text inserted by the current edit. */
    private int insertEnd;

    public MaxLengthTextWatcher(EditText editText, int maxLength) {
        this(editText, null, maxLength);
    }

    public MaxLengthTextWatcher(EditText editText, TextView lengthView, int maxLength) {
        this.editText = editText;
        this.lengthView = lengthView;
        this.maxLength = maxLength;
        // Shows the counter for text already present, before any edit fires the watcher.
        showLength(editText.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // start + count is the index just past the new characters; a delete has count 0, so
        // insertEnd is then the edit point.
        insertEnd = start + count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int excess = s.length() - maxLength;
        if (excess > 0) {
            LogUtils.debug(TAG, "cut %d chars over %d", excess, maxLength);
            // Example: cap 10, eight characters, three pasted at the end: excess 1 and insertEnd
            // 11, so characters 10 to 11 go and the first two pasted ones stay. If the excess
            // reaches back before the start of the text, start turns negative and everything past
            // the cap is cut instead.
            int end = Math.min(insertEnd, s.length());
            int start = end - excess;
            if (start < 0) {
                start = maxLength;
                end = s.length();
            }
            // The delete runs this watcher again, which then finds nothing to cut.
            s.delete(start, end);
            editText.setSelection(Math.min(start, s.length()));
            // The counter is not updated here because the nested run caused by the delete finds no
            // excess and updates it.
            return;
        }
        showLength(s.length());
    }

    private void showLength(int length) {
        if (lengthView != null) {
            lengthView.setText(length + "/" + maxLength);
        }
    }
}
