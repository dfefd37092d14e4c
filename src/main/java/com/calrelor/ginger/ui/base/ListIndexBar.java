/*
 * Lays out the 27 sections in equal-height cells and maps a touch's Y to a cell index with the
 * same arithmetic, so drawing and hit testing agree. While touched, the bar fills its background
 * with pressedBgColor and colours the letter under the finger. select calls the listener only when
 * the index changes. Lifting or cancelling clears the selection without a callback.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrelor.ginger.R;

/**
 * Vertical A-Z index beside the contact list. Touching or sliding over a letter reports its
 * section once per change; "#" collects names that start with no letter.
 */
public class ListIndexBar extends View {
    private static final String TAG = "Ginger.ListIndexBar";

    public interface IndexChangedListener {
        void onIndexChanged(String sec);
    }

    /**
     * The order sets the cell order from top to bottom; index 26 is "#".
     */
    private static final String[] SECTIONS = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor;
    private int selectedColor;
    private int pressedBgColor;
    /** Index under the finger, or -1 while not touched. */
    private int selected = -1;
    private IndexChangedListener listener;

    public ListIndexBar(Context context) {
        this(context, null);
    }

    public ListIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalColor = getResources().getColor(R.color.txt_normal);
        selectedColor = getResources().getColor(R.color.blue_txt);
        pressedBgColor = getResources().getColor(R.color.semitransparent);
        paint.setTextSize(getResources().getDimension(R.dimen.alphabet_size));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListIndexChangedListener(IndexChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected >= 0) {
            canvas.drawColor(pressedBgColor);
        }
        int top = getPaddingTop();
        // The padded height is split evenly. Cells are floats, so no rows are lost to rounding.
        float cell = (float) (getHeight() - top - getPaddingBottom()) / SECTIONS.length;
        // Horizontal centre of the padded area. With Align.CENTER, each letter is centred on it.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // Baseline that centres the glyphs vertically in each cell.
        float offset = (cell - paint.descent() - paint.ascent()) / 2f;
        for (int i = 0; i < SECTIONS.length; i++) {
            paint.setColor(i == selected ? selectedColor : normalColor);
            // top + cell * i is the top edge of the cell; adding offset gives the baseline.
            canvas.drawText(SECTIONS[i], x, top + cell * i + offset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // DOWN and MOVE both select, so the first touch reports a section immediately.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The bar keeps the gesture, so a slide past its ends still tracks the first or
                // last letter.
                getParent().requestDisallowInterceptTouchEvent(true);
                select(indexAt(event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No callback here: the listener hears only about section changes, never about
                // release.
                selected = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int indexAt(float y) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The height is zero or less before layout; returning index 0 avoids dividing by zero.
        if (height <= 0) {
            return 0;
        }
        // Example: with 270 px of content height and y 105 px below the top padding, 105 * 27 /
        // 270 = 10.5, which truncates to 10, or K. Touches above or below the bar clamp to 0 ("A")
        // or 26 ("#").
        int index = (int) ((y - getPaddingTop()) * SECTIONS.length / height);
        return Math.max(0, Math.min(SECTIONS.length - 1, index));
    }

    private void select(int index) {
        // Moves within the same cell repeat the index and are dropped, so each section is reported
        // once each time the finger enters it.
        if (index == selected) {
            return;
        }
        selected = index;
        invalidate();
        if (listener != null) {
            // indexAt has already clamped the index, so it always falls inside SECTIONS.
            listener.onIndexChanged(SECTIONS[index]);
        }
    }
}
