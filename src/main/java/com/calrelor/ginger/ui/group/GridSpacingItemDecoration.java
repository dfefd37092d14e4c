/*
 * Spaces grid items in a RecyclerView whose first adapter position is a full-width header. The
 * header gets only bottom spacing. Each later item gets full spacing on an outer grid edge, half
 * spacing on an edge shared with a neighbour, and full bottom spacing.
 */
package com.calrelor.ginger.ui.group;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount, spacing, halfSpacing;

    public GridSpacingItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        // Integer division, so an odd spacing such as 5 gives 2 here.
        this.halfSpacing = this.spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildPosition(view);
        if (pos <= 0) {
            outRect.bottom = spacing;
            return;
        }
        // the first child is a header; grid columns start after it
        pos--;

        // With spanCount 3, adapter position 4 becomes pos 3, so it lands in column 0 and gets
        // full left and half right spacing.
        int column = pos % spanCount;

        if (column == 0) {
            outRect.left = spacing;
            outRect.right = halfSpacing;
        } else if (spanCount - 1 == column) {
            outRect.left = halfSpacing;
            outRect.right = spacing;
        } else {
            outRect.left = halfSpacing;
            outRect.right = outRect.left;
        }

        outRect.bottom = spacing;
    }
}
