/*
 * Keeps the raw text and the key apart from what is displayed, so the colouring can be rebuilt at
 * any time. refreshText scans the stored text for case-insensitive matches of the key. It wraps
 * each match in its own ForegroundColorSpan and then hands the result to setText.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that colours every occurrence of a key in its text, ignoring case. setHighlight only
 * stores the values; refreshText shows them.
 */
public class HighlightedTextView extends TextView {
    private static final String TAG = "Ginger.HighlightedTextView";

    private String fullText = "";
    private String key = "";
    private int highlightColor;

    public HighlightedTextView(Context context) {
        super(context);
    }

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null text shows as empty and a null or empty key highlights nothing.
     */
    public void setHighlight(String text, String key, int color) {
        this.fullText = text == null ? "" : text;
        this.key = key == null ? "" : key;
        this.highlightColor = color;
    }

    /**
     * Before any setHighlight call, fullText is empty and this shows an empty view.
     */
    public void refreshText() {
        if (TextUtils.isEmpty(key)) {
            setText(fullText);
            return;
        }
        SpannableString span = new SpannableString(fullText);
        int len = key.length();
        // The bound i + len <= length keeps regionMatches inside the text. A key longer than the
        // text matches nothing, so the text is shown with no colour.
        for (int i = 0; i + len <= fullText.length(); i++) {
            // The true argument makes the comparison ignore case, so key "ab" colours "AB" and
            // "aB".
            if (fullText.regionMatches(true, i, key, 0, len)) {
                // A new span is created for each match, because one span object can cover only one
                // range.
                span.setSpan(new ForegroundColorSpan(highlightColor), i, i + len,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Matches do not overlap: "aa" in "aaa" colours the first two only.
                i += len - 1;
            }
        }
        setText(span);
    }
}
