/*
 * RecyclerView decoration for grid and staggered grid layouts that spaces items and paints the
 * gaps in one colour. getItemOffsets shares horizontalSpacing between neighbouring columns and
 * adds spacing below each item. onDrawOver then paints a ColorDrawable over those gaps, as strips
 * under items and as strips to the right of items outside the last column. includeEdge decides
 * whether the last row gets bottom space and a strip. The builder collects pixel sizes, colour and
 * includeEdge and passes them to the private constructor.
 */
package com.kk.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Bottom gap in pixels under each item; the builder fills it from setVerticalSpacing.
     */
    private int spacing;
    private int horizontalSpacing;
    private Drawable divider;
    private boolean includeEdge;

    private SpacingItemDecoration(int spacing, int horizontalSpacing, int color, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.horizontalSpacing = horizontalSpacing;
        divider = new ColorDrawable(color);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVerticalDividers(c, parent);
        drawHorizontalDividers(c, parent);
    }

    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < childCount; i += 1) {
            View child = parent.getChildAt(i);
            int position = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
            // Items in the last row get a strip only with includeEdge, matching the bottom offset
            // given in getItemOffsets.
            if (!isLastRowOrColumn(parent, position, spanCount, parent.getAdapter().getItemCount()) || includeEdge) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = child.getLeft() - params.leftMargin;
                int right = child.getRight() + params.rightMargin;
                // The strip spans the item's width including margins and sits directly under its
                // bottom margin, spacing pixels tall.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + spacing;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i += 1) {
            View child = parent.getChildAt(i);
            // A child with no adapter position yields -1, so (position + 1) is 0 and it is skipped
            // like an item in the last column.
            int position = parent.getChildViewHolder(child).getAdapterPosition();
            // 不在最后一列的
            if ((position + 1) % getSpanCount(parent) != 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getTop() - params.topMargin;
                // The strip extends down through the bottom gap, so the corner where the row and
                // column gaps meet is also painted.
                int bottom = child.getBottom() + params.bottomMargin + spacing;
                int left = child.getRight() + params.rightMargin;
                int right = left + horizontalSpacing;
                // For the last attached child right equals left, so nothing is drawn beside it.
                if (i == childCount - 1) {
                    right -= horizontalSpacing;
                }
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (position < 0) {
            return;
        }
        // Staggered items report the span they were placed in; other items take position modulo
        // span count.
        int column = view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams
                ? ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex()
                : position % spanCount;

        // Column c of n gets left hs*c/n and right hs - hs*(c+1)/n, so each inner gap totals hs
        // and the outer edges get 0; for example, hs 30 and n 3 give (0,20), (10,10) and (20,0).
        outRect.set(
                horizontalSpacing * column / spanCount,
                0,
                horizontalSpacing - horizontalSpacing * (column + 1) / spanCount,
                !isLastRowOrColumn(parent, position, spanCount, childCount) ? spacing : (includeEdge ? spacing : 0));
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).getSpanCount();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) manager).getSpanCount();
        }
        // Any layout manager other than the two grid types gives -1.
        return -1;
    }

    /**
     * Grids and vertical staggered grids test for the last row. Horizontal staggered grids treat
     * each item whose position + 1 divides by spanCount as last, and other managers always answer
     * false.
     */
    private boolean isLastRowOrColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return isInLastSpan(pos, spanCount, childCount);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                return isInLastSpan(pos, spanCount, childCount);
            } else {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isInLastSpan(int position, int spanCount, int childCount) {
        // Finds the first index of the last row; for example, with 7 items in 3 spans 7 % 3 = 1,
        // so only position 6 is last, while 6 items make positions 3 to 5 last.
        if (childCount % spanCount == 0) {
            if (position >= (childCount - spanCount)) {
                return true;
            }
        } else {
            if (position >= (childCount - childCount % spanCount)) {
                return true;
            }
        }
        return false;
    }

    public static class SpacingItemDecorationBuilder {
        private int verticalSpacing;
        private int horizontalSpacing;
        private int color;
        private boolean includeEdge;
        private Context context;
        private Resources resources;

        public SpacingItemDecorationBuilder(Context context) {
            this.context = context;
            this.resources = context.getResources();
            this.includeEdge = true;
            verticalSpacing = 0;
            horizontalSpacing = 0;
            color = Color.WHITE;
        }

        public SpacingItemDecorationBuilder setColorRes(@ColorRes int colorRes) {
            return setColor(ContextCompat.getColor(context, colorRes));
        }

        public SpacingItemDecorationBuilder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        public SpacingItemDecorationBuilder setHorizontalSpacing(float spacing) {

            // COMPLEX_UNIT_PX returns the value unchanged, so spacing is in pixels and the cast
            // drops any fraction; for example, 10.7 becomes 10.
            horizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, spacing, resources.getDisplayMetrics());
            return this;
        }

        public SpacingItemDecorationBuilder setVerticalSpacing(float spacing) {
            verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, spacing, resources.getDisplayMetrics());
            return this;
        }

        public SpacingItemDecorationBuilder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public SpacingItemDecoration build() {
            return new SpacingItemDecoration(verticalSpacing, horizontalSpacing, color, includeEdge);
        }
    }
}
