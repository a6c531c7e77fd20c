/*
 * Reserves and paints divider gaps of size pixels in a grid. getItemOffsets leaves a gap to the
 * right of and below each cell, based on its adapter position. onDraw fills exactly those gaps for
 * the children on screen. Both use the same span count and the same last-row and last-column
 * tests, so the painted lines match the space reserved. The tests treat each item as one span,
 * with rows filling in adapter order.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Thin lines between the cells of a grid: right of every cell but the last column, and under
 * every cell but the last row. With a linear layout manager the list counts as one column.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;

    public DividerGridItemDecoration(Context context) {
        // 10% black, the app's usual divider colour, 1dp wide.
        paint.setColor(0x1A000000);
        // Rounded from 1dp and kept at least one pixel on low-density screens.
        size = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics())));
    }

    private static int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        // Any other layout manager, or none, counts as one column.
        return 1;
    }

    private static boolean isLastColumn(int position, int spanCount) {
        // With 3 spans, positions 2, 5 and 8 are in the last column.
        return (position + 1) % spanCount == 0;
    }

    private static boolean isLastRow(int position, int spanCount, int itemCount) {
        // Rows round up: 7 items in 3 spans give 3 rows, so positions 6 to 8 are the last row.
        int rows = (itemCount + spanCount - 1) / spanCount;
        return position / spanCount == rows - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position, such as one being removed, gets no gap.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spanCount = getSpanCount(parent);
        int right = isLastColumn(position, spanCount) ? 0 : size;
        int bottom = isLastRow(position, spanCount, state.getItemCount()) ? 0 : size;
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int itemCount = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Edges are taken outside the margins, where the offset gap starts.
            int left = child.getLeft() - lp.leftMargin;
            int top = child.getTop() - lp.topMargin;
            int right = child.getRight() + lp.rightMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            if (!isLastRow(position, spanCount, itemCount)) {
                // The line runs size past the right edge to fill the corner where the two gaps
                // cross.
                c.drawRect(left, bottom, right + size, bottom + size, paint);
            }
            if (!isLastColumn(position, spanCount)) {
                c.drawRect(right, top, right + size, bottom, paint);
            }
        }
    }
}
