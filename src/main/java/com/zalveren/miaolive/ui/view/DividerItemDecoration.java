/*
 * Reserves a gap after each item and paints it. getItemOffsets adds dividerHeight to the right or
 * bottom edge, depending on orientation. onDraw fills that same edge for each child on screen,
 * across the list's padded width or height. hasDivider decides for both, so the painted lines
 * match the reserved gaps.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of dividerHeight pixels between the items of a linear list: under each row of a
 * vertical list, right of each item of a horizontal one. The last item gets one too unless
 * setShowLastDivider(false).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Paint paint = new Paint();
    /**
     * In pixels, not dp.
     */
    private int dividerHeight = 1;
    private boolean showLastDivider = true;

    /**
     * @param orientation RecyclerView.VERTICAL or RecyclerView.HORIZONTAL, as the layout manager's
     */
    public DividerItemDecoration(Context context, int orientation) {
        // Any value other than HORIZONTAL is drawn as a vertical list.
        this.orientation = orientation;
        // 10% black, the app's usual divider colour.
        paint.setColor(0x1A000000);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setShowLastDivider(boolean showLastDivider) {
        this.showLastDivider = showLastDivider;
    }

    private boolean hasDivider(View view, RecyclerView parent, int itemCount) {
        if (showLastDivider) {
            // Every item, the last one included, gets a divider.
            return true;
        }
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get a divider and 4 does not; a view with no position
        // gets none.
        return position != RecyclerView.NO_POSITION && position < itemCount - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent, state.getItemCount())) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(0, 0, dividerHeight, 0);
        } else {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, itemCount)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == RecyclerView.HORIZONTAL) {
                // The translation is added so the line moves with an item during animations; the
                // offsets do not include it.
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                // The line spans the list's height inside its padding.
                c.drawRect(left, parent.getPaddingTop(), left + dividerHeight,
                        parent.getHeight() - parent.getPaddingBottom(), paint);
            } else {
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + dividerHeight, paint);
            }
        }
    }
}
