/*
 * Decorates a grid RecyclerView: getItemOffsets reserves room around each item, and onDraw paints
 * coloured divider strips into that room, horizontal ones under items and vertical ones to their
 * right. Every setting comes from a Builder that the decoration keeps by reference. Colours are
 * copied into two Paint objects at construction, while sizes, spacing and flags are read from the
 * Builder on each layout and draw. In getItemOffsets an optional header (adapter position 0 when
 * hasHeader is set) is kept out of the column arithmetic. The span count comes from a
 * GridLayoutManager or StaggeredGridLayoutManager; with any other layout manager it is -1.
 */
package com.bratera.main.homework.teacher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.Px;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private Paint verticalDividerPaint;
    private Paint horizontalDividerPaint;
    /**
     * Kept by reference, so changes made to the Builder after build() still alter sizes, spacing
     * and flags, though not colours.
     */
    private Builder builder;

    GridSpacingDecoration(final Builder builder) {
        initPaints(builder);
    }

    private void initPaints(final Builder builder) {
        this.builder = builder;
        verticalDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        verticalDividerPaint.setStyle(Paint.Style.FILL);
        verticalDividerPaint.setColor(builder.verticalColor);

        horizontalDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        horizontalDividerPaint.setStyle(Paint.Style.FILL);
        horizontalDividerPaint.setColor(builder.horizontalColor);
    }

    private void drawHorizontalDividers(final Canvas canvas, final RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = parent.getChildAt(i);
            // Children with view type 1 get no strip below them unless showHeaderDivider is set.
            if (parent.getChildViewHolder(view).getItemViewType() == 1 && !builder.showHeaderDivider) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            final int left = view.getLeft() - params.leftMargin;
            final int right = view.getRight() + params.rightMargin;
            // The strip starts below the child's bottom margin and is horizontalDividerHeight
            // tall, filling the bottom offset set in getItemOffsets.
            final int top = view.getBottom() + params.bottomMargin;
            final int bottom = top + builder.horizontalDividerHeight;
            canvas.drawRect(left, top, right, bottom, horizontalDividerPaint);
        }
    }

    private void drawVerticalDividers(final Canvas canvas, final RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(view);
            final int spanCount = getSpanCount(parent);
            // With a layout manager that is not a grid, spanCount is -1, so this test is true for
            // every position and no vertical strip is drawn.
            if ((position + 1) % spanCount == 0) {
                // 每行最后一个不画右侧分割线
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            final int top = view.getTop() - params.topMargin;
            // Extended downward by horizontalDividerHeight so the vertical strip also covers the
            // corner where it meets the horizontal strip below.
            final int bottom = view.getBottom() + params.bottomMargin + builder.horizontalDividerHeight;
            final int left = view.getRight() + params.rightMargin;
            final int right = left + builder.verticalDividerWidth;
            canvas.drawRect(left, top, right, bottom, verticalDividerPaint);
        }
    }

    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    /**
     * childCount is the total item count. The last row holds childCount % spanCount items, or a
     * full spanCount when that remainder is 0. For example, 10 items in 3 columns give a threshold
     * of 9, so only position 9 counts; with 9 items, positions 6 to 8 count.
     */
    private boolean isLastRowOrColumn(final RecyclerView parent, final int position,
                                      final int spanCount, final int childCount) {
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if (position >= childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount)) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            final int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (position >= childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount)) {
                    return true;
                }
            } else {
                // In a horizontal staggered grid this instead flags every spanCount-th item, for
                // example positions 2, 5 and 8 with 3 spans.
                if ((position + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDraw(final Canvas canvas, final RecyclerView parent,
                       final RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // Horizontal strips are drawn first, so where the two kinds overlap the vertical colour
        // ends up on top.
        drawHorizontalDividers(canvas, parent);
        drawVerticalDividers(canvas, parent);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view,
                               final RecyclerView parent, final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int spanCount = getSpanCount(parent);
        // Taken from the adapter rather than from the attached children, so the last-row test
        // applies to the whole list.
        final int childCount = parent.getAdapter().getItemCount();
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Layout position, shifted when hasHeader is set so the header becomes -1 and the first
        // grid item 0.
        int position = params.getViewLayoutPosition();
        if (builder.hasHeader) {
            position--;
        }

        // The header gets only a bottom offset, and only when showHeaderDivider is set.
        if (builder.showHeaderDivider && position == -1) {
            outRect.set(0, 0, 0, builder.horizontalDividerHeight);
        }

        // The header and any position before it get no further offsets.
        if (position < 0) {
            return;
        }

        // Each item gives up verticalDividerWidth·(spanCount−1)/spanCount in total, split so that
        // neighbouring offsets add up to one divider width. With width 12 in 3 columns, left/right
        // are 0/8, 4/4 and 8/0, so every gap is 12 and every item loses 8. The last row gets a
        // bottom offset only when showLastRowDivider is set.
        if (isLastRowOrColumn(parent, position, spanCount, childCount)
                && !builder.showLastRowDivider) {
            // 最后一行无下分割线
            outRect.set(builder.verticalDividerWidth * (position % spanCount) / spanCount, 0,
                    builder.verticalDividerWidth - builder.verticalDividerWidth
                            * (position % spanCount + 1) / spanCount, 0);
        } else {
            outRect.set(builder.verticalDividerWidth * (position % spanCount) / spanCount, 0,
                    builder.verticalDividerWidth - builder.verticalDividerWidth
                            * (position % spanCount + 1) / spanCount, builder.horizontalDividerHeight);
        }

        // Extra spacing is added on top of the divider offsets.
        applyEvenSpacing(outRect, spanCount, position);
    }

    /**
     * Adds to the offsets already set: left grows by edgeSpacing − column·share and right by
     * (column+1)·share − edgeSpacing. Here share is (edgeSpacing + spanSpacing) / spanCount in
     * integer division, and column is position % spanCount. For example, edge 16, span 8 and 3
     * columns give share 8 and add 16/−8, 8/0 and 0/8 to left/right of columns 0, 1 and 2; a
     * negative value shrinks the offset.
     */
    private void applyEvenSpacing(final Rect rect, final int spanCount,
                                  final int position) {
        // With both values zero every term below is 0, so the method returns early.
        if (builder.spanSpacing == 0 && builder.edgeSpacing == 0)
            return;
        final int sidesSpacing = (builder.edgeSpacing + builder.spanSpacing) / spanCount;
        final int itemsBefore = (position) % spanCount;
        rect.left += builder.edgeSpacing - itemsBefore * sidesSpacing;
        rect.right += (itemsBefore + 1) * sidesSpacing - builder.edgeSpacing;
    }

    /**
     * Sizes default to zero, colours to 0 (fully transparent) and flags to false. Each setter
     * returns this, so calls can be chained before build().
     */
    public static class Builder {
        int verticalColor;
        int horizontalColor;
        int horizontalDividerHeight;
        int verticalDividerWidth;
        int edgeSpacing;
        int spanSpacing;
        boolean showLastRowDivider = false;
        boolean hasHeader = false;
        boolean showHeaderDivider = false;
        private Context context;

        public Builder(final Context context) {
            this.context = context;
        }

        /**
         * Colour setters take resource IDs and resolve them to colour ints at once through the
         * context, so the context must be usable when they are called.
         */
        public Builder setColor(@ColorRes int color) {
            horizontalColor = context.getResources().getColor(color);
            verticalColor = context.getResources().getColor(color);
            return this;
        }

        public Builder setHorizontalColor(@ColorRes int color) {
            horizontalColor = context.getResources().getColor(color);
            return this;
        }

        public Builder setVerticalColor(@ColorRes int color) {
            verticalColor = context.getResources().getColor(color);
            return this;
        }

        /**
         * Sets the horizontal strip height and the vertical strip width to the same pixel size.
         */
        public Builder setDividerSize(@Px final int size) {
            horizontalDividerHeight = size;
            verticalDividerWidth = size;
            return this;
        }

        public Builder setHorizontalDividerHeight(@Px final int height) {
            horizontalDividerHeight = height;
            return this;
        }

        public Builder setVerticalDividerWidth(@Px final int width) {
            verticalDividerWidth = width;
            return this;
        }

        /**
         * Both values are pixels and are used only by applyEvenSpacing.
         */
        public Builder setSpacing(@Px int edgeSpacing, @Px int spanSpacing) {
            this.edgeSpacing = edgeSpacing;
            this.spanSpacing = spanSpacing;
            return this;
        }

        public Builder setShowLastRowDivider(boolean showLastRowDivider) {
            this.showLastRowDivider = showLastRowDivider;
            return this;
        }

        public Builder setShowHeaderDivider(boolean showHeaderDivider) {
            this.showHeaderDivider = showHeaderDivider;
            return this;
        }

        /**
         * Makes getItemOffsets treat adapter position 0 as a header outside the grid columns.
         */
        public Builder setHasHeader(boolean hasHeader) {
            this.hasHeader = hasHeader;
            return this;
        }

        public GridSpacingDecoration build() {
            return new GridSpacingDecoration(this);
        }
    }
}
