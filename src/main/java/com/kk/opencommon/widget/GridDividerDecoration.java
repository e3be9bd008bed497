/*
 * Adds spacing between the items of a grid or staggered-grid RecyclerView and paints that spacing
 * in one solid color. `getItemOffsets` reserves the gaps: it splits the horizontal spacing across
 * the columns and puts vertical spacing under each row. `onDrawOver` then fills the gaps with a
 * `ColorDrawable`: one strip under each attached child and one to its right. `getSpanCount` and
 * `isLastRow` are shared by both paths to decide which gaps to skip. Instances come only from
 * `Builder`.
 */
package com.kk.opencommon.widget;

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

/**
 * 网格列表(RecyclerView)分隔线
 * <p/>
 * 使用示例：
 * <pre>
 * <code>
 * new GridDividerDecoration.Builder(getActivity())
 * .setIncludeEdge(true)
 * .setColor(getResources().getColor(R.color.colorAccent))
 * .setHorizontalSpacing(getResources().getDimension(R.dimen.divider_height))
 * .setVerticalSpacing(getResources().getDimension(R.dimen.divider_height)).build()</code>
 * </pre>
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * When false, the last row gets no bottom offset and no bottom strip.
     */
    private boolean includeEdge;
    private Drawable divider;
    /**
     * Both spacings are whole pixels.
     */
    private int horizontalSpacing;
    private int verticalSpacing;

    private GridDividerDecoration(int verticalSpacing, int horizontalSpacing, int color, boolean includeEdge) {
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
        this.horizontalSpacing = horizontalSpacing;
        this.divider = new ColorDrawable(color);
    }

    /**
     * Drawn over the children, so the strips paint on top of any item content that reaches into
     * the gaps.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    /**
     * Paints a strip `verticalSpacing` tall under each attached child, as wide as the child plus
     * its side margins. `isLastRow` receives the index among attached children and the attached
     * child count.
     */
    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            if (isLastRow(parent, i, getSpanCount(parent), childCount) && !includeEdge) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + verticalSpacing;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Paints a strip `horizontalSpacing` wide to the right of each child, extended down by
     * `verticalSpacing` so the corner where strips cross is filled. Items in the last column are
     * skipped; with spanCount 3 these are adapter positions 2, 5, 8.
     */
    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if ((holder.getAdapterPosition() + 1) % getSpanCount(parent) == 0) {
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin + verticalSpacing;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + horizontalSpacing;

            /*这里减去最后一个, 因为最后一个是没有间距的*/
            int rightRealy = 0;
            // For the last attached child, right equals left, so its strip has zero width.
            if (i == childCount - 1) {
                rightRealy = right - horizontalSpacing;
            } else {
                rightRealy = right;
            }
            divider.setBounds(left, top, rightRealy, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        // The full adapter item count is used here, not just the attached children.
        int childCount = parent.getAdapter().getItemCount();
        /*计算position*/
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // A negative layout position leaves `outRect` as passed in.
        if (position < 0)
            return;

        // Worked example with spanCount 3 and `horizontalSpacing` 30. Column 0 gets left 0, right
        // 20; column 1 gets 10 and 10; column 2 gets 20 and 0. Every column loses 20 px, so items
        // stay equal width, each inner gap is 30 px, and the outer edges get 0.
        int column = position % spanCount;

        // The bottom offset is `verticalSpacing` except on the last row when `includeEdge` is
        // false.
        outRect.set(column * horizontalSpacing / spanCount, 0, horizontalSpacing - (column + 1) * horizontalSpacing / spanCount, isLastRow(parent, position, spanCount, childCount)
                ? includeEdge ? verticalSpacing : 0
                : verticalSpacing);
    }

    /**
     * Returns -1 when the layout manager is neither grid type.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * For a horizontal staggered grid, the "last row" is the last span of each column, meaning
     * positions where pos+1 is a multiple of spanCount. Any other layout manager never has a last
     * row.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {

            return isInLastRow(pos, spanCount, childCount);

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                return isInLastRow(pos, spanCount, childCount);
            } else {
                return (pos + 1) % spanCount == 0;
            }
        }

        return false;
    }

    /**
     * With 10 items and 3 spans, the remainder is 1, so only position 9 is in the last row. With 9
     * items, positions 6 to 8 are.
     */
    private boolean isInLastRow(int pos, int spanCount, int childCount) {
        int remainder = childCount % spanCount;
        if (remainder == 0) {
            if (pos >= (childCount - spanCount))
                return true;
        } else {
            if (pos >= (childCount - remainder))
                return true;
        }

        return false;
    }

    /**
     * Defaults are `includeEdge` true, both spacings 0 and color white.
     */
    public static class Builder {
        private Context context;
        private Resources resources;
        private int horizontalSpacing;
        private int verticalSpacing;
        private int color;
        private boolean includeEdge;

        public Builder(Context context) {
            this.context = context;
            resources = context.getResources();
            includeEdge = true;
            horizontalSpacing = 0;
            verticalSpacing = 0;
            color = Color.WHITE;
        }

        /**
         * Resolves a color resource id through `ContextCompat` and stores the result like
         * `setColor`.
         */
        public Builder setColorRes(@ColorRes int id) {
            return setColor(ContextCompat.getColor(context, id));
        }

        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        public Builder setHorizontalSpacing(float horizontalSpacing) {
            // `COMPLEX_UNIT_PX` returns the value unchanged, so the argument is taken as pixels
            // and truncated; 2.7 becomes 2.
            this.horizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    horizontalSpacing, resources.getDisplayMetrics());
            return this;
        }

        public Builder setVerticalSpacing(float verticalSpacing) {
            this.verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    verticalSpacing, resources.getDisplayMetrics());
            return this;
        }

        public Builder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public GridDividerDecoration build() {
            return new GridDividerDecoration(verticalSpacing, horizontalSpacing, color, includeEdge);
        }
    }

}
