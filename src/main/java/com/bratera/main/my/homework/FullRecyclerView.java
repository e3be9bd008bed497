/*
 * Lets a RecyclerView grow to the full height of its items inside a scrolling parent: onMeasure
 * lifts the height limit, and getDefaultLinearLayoutManager turns off the list's own vertical
 * scrolling.
 */
package com.bratera.main.my.homework;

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

    /**
     * 解决RecyclerView和ScrollView的冲突，关键是重写onMeasure
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // MeasureSpec keeps its mode in the top two bits, so shifting right by two gives the
        // largest size that still fits; with AT_MOST the list grows to its content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }

    /**
     * 由于RecyclerView默认支持列表滑动，需要将自己的滑动关闭
     */
    public LinearLayoutManager getDefaultLinearLayoutManager() {
        return new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                // Vertical drags are left to the enclosing scroll container.
                return false;
            }
        };
    }
}
