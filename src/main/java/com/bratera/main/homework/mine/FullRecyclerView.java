/*
 * Makes a RecyclerView take the full height of all its items instead of a bounded viewport. Its
 * layout manager factory returns a vertical list that refuses to scroll, so the list can sit
 * inside an outer scrolling container.
 */
package com.bratera.main.homework.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FullRecyclerView extends RecyclerView {
    public FullRecyclerView(@NonNull Context context) {
        super(context);
    }

    public FullRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Replaces the parent's height limit with AT_MOST of a very large size. The shift right by
        // two keeps the size clear of the two mode bits of a MeasureSpec, so the view grows to fit
        // every item.
        heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }

    public LinearLayoutManager getDefaultLinearLayoutManager() {
        return new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }
}
