/*
 * Builds a horizontal bar from segments sized in proportion to their weights. setScales sums the
 * weights, then adds one ImageView per item with a drawable chosen by type and a width equal to
 * that item's share of totalWidth. totalWidth starts as an estimate based on the screen and is
 * replaced by the measured width on every onMeasure, so segments built before the first measure
 * use the estimate.
 */
package com.bratera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;

import java.util.List;

public class OnLineScaleView extends LinearLayout {

    private int totalWidth;

    public OnLineScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        totalWidth = AppConfig.screenShortSide - AppUtils.dpToPx(120.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        totalWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    public void setScales(List<ScaleItem> scales){
        // A null or empty list, or a total weight of zero, leaves the existing segments in place.
        if(null == scales || scales.size() == 0){
            return;
        }

        float totalWeight = 0f;
        for(ScaleItem item: scales){
            totalWeight += item.weight;
        }
        if(totalWeight == 0f){
            return;
        }
        removeAllViews();
        for(ScaleItem item: scales){
            ImageView im = new ImageView(getContext());
            // A type other than the three constants still gets an ImageView of its width, but with
            // no image.
            switch (item.type){
                case ScaleItem.TYPE_NOT_IN_CLASS:
                    im.setImageResource(R.drawable.kk_not_in_class_gradient);
                    break;
                case ScaleItem.TYPE_IN_CLASS:
                    im.setImageResource(R.drawable.kk_in_class_gradient);
                    break;
                case ScaleItem.TYPE_EMPTY_CLASS:
                    im.setImageResource(R.drawable.kk_empty_class_gradient);
                    break;
            }
            // Example: weights 1 and 3 with totalWidth 400 give 100 and 300; truncation to int can
            // leave a few pixels at the end unfilled.
            int width = (int) ((item.weight / totalWeight) * totalWidth);
            im.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
            addView(im);
        }
    }

    public static class ScaleItem{
        public static final int TYPE_NOT_IN_CLASS = 1;
        public static final int TYPE_IN_CLASS = 2;
        public static final int TYPE_EMPTY_CLASS = 3;

        public float weight;
        public int type;
    }
}
