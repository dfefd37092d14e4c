/*
 * Reserves space under each row in getItemOffsets and paints the list_divider drawable into that
 * space in onDraw. Both methods work from the row's adapter position, so both skip the last item.
 * The drawable's intrinsic height sets both the gap and the line, so the two always match.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calrelor.ginger.R;

/**
 * Horizontal line between the rows of a vertical list, inset by the given margins in pixels.
 * The last row gets none.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "Ginger.DividerItemDecoration";

    private final Drawable divider;
    private final int leftMargin;
    private final int rightMargin;

    public DividerItemDecoration(Context context, int leftMargin, int rightMargin) {
        this.divider = context.getResources().getDrawable(R.drawable.list_divider);
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A row without an adapter position gets no gap. Example: with 5 items, positions 0 to 3
        // get a gap and position 4 does not.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Margins are in pixels and are added to the list's own horizontal padding.
        int left = parent.getPaddingLeft() + leftMargin;
        int right = parent.getWidth() - parent.getPaddingRight() - rightMargin;
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Same rule as getItemOffsets, so a line is drawn only where a gap was reserved.
            if (position == RecyclerView.NO_POSITION || position >= last) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Follows the row while it moves in an item animation.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            // onDraw runs before the children are drawn, so a row that overlaps the gap covers the
            // line.
            divider.draw(c);
        }
    }
}
