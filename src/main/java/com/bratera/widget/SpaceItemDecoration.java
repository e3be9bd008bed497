/*
 * Adds fixed pixel gaps between RecyclerView items by filling each child's offset rect. In a
 * horizontal list every item except adapter position 0 gets a left gap. In a vertical list every
 * item gets a bottom gap and position 0 also gets a top gap. Any other orientation value leaves
 * the offsets untouched.
 */
package com.bratera.widget;

import android.graphics.Rect;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 空间 item of recyclerView
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private @Orientation int orientation;

    private int space;

    public SpaceItemDecoration(int space, @Orientation int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (orientation == RecyclerView.HORIZONTAL) {
            if (parent.getChildAdapterPosition(view) != 0) //当view不是第一个时，设置左间距为space
                outRect.left = space;
        } else if (orientation == RecyclerView.VERTICAL) {
            if (parent.getChildAdapterPosition(view) == 0) //当view是第一个时，设置上间距为space
                outRect.top = space;
            outRect.bottom = space;
        }
    }

    /**
     * Restricts orientation arguments to RecyclerView's two constants for lint checks; with SOURCE
     * retention the annotation is not kept at runtime.
     */
    @IntDef({RecyclerView.HORIZONTAL, RecyclerView.VERTICAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }

}
