/*
 * Single-line search box built from an inflated layout around an EditText. Edits go to the
 * listener as onQueryChanged. The editor's search action or a hardware Enter press sends onSubmit,
 * and hiding the view after it was visible sends onHidden. All callbacks go to the one listener
 * held in the field and are skipped while it is null.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.util.LogUtils;

/**
 * Search box shown in the action bar by ActionBarFragment.showSearch. Typing reports the query,
 * the keyboard's search key submits it, and hiding the view reports onHidden.
 */
public class MiSearchView extends LinearLayout {
    private static final String TAG = "Ginger.MiSearchView";

    public interface SearchListener {
        void onSubmit(String key);

        void onQueryChanged(String key);

        void onHidden();
    }

    private EditText searchText;
    private SearchListener listener;

    public MiSearchView(Context context) {
        this(context, null);
    }

    public MiSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this view, so the layout must hold the EditText with id
        // search_text that the cast below expects.
        inflate(context, R.layout.mi_search_view, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.home_search_input_background);

        searchText = (EditText) findViewById(R.id.search_text);

        // The hint can come from the MiSearchView_hint XML attribute; without it the layout's own
        // hint stays.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MiSearchView, defStyleAttr, 0);
        String hint = a.getString(R.styleable.MiSearchView_hint);
        a.recycle();
        if (hint != null) {
            searchText.setHint(hint);
        }

        // Runs on every change, including text set in code, so setting the text also reports a
        // query.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onQueryChanged(s.toString());
                }
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action, or Enter from a hardware keyboard, submits the query.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                // Only the key-down half of Enter counts, so one press submits once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    LogUtils.debug(TAG, "submit %s", v.getText());
                    if (listener != null) {
                        listener.onSubmit(v.getText().toString());
                    }
                    // True consumes the action, so the editor does nothing further with it; other
                    // actions return false and get their default handling.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Replaces any earlier listener; null stops the reports.
     */
    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setHint(String hint) {
        searchText.setHint(hint);
    }

    @Override
    public void setVisibility(int visibility) {
        // Read before super changes it, so a real hide can be told from a repeated one.
        boolean wasVisible = getVisibility() == VISIBLE;
        super.setVisibility(visibility);
        // Calls made before the constructor has assigned searchText only change the visibility.
        if (searchText == null) {
            return;
        }
        if (visibility == VISIBLE) {
            // Showing the box moves focus into the text field.
            searchText.requestFocus();
        } else if (wasVisible && listener != null) {
            // Reported once per hide, not on repeated calls while already hidden.
            listener.onHidden();
        }
    }
}
