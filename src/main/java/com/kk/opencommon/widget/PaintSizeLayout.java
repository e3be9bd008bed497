/*
 * Inflates a layout holding a PaintSliderView and a size label. It moves the label along with the
 * slider's thumb and shows the slider's step value. The value is passed to a listener only when it
 * differs from the previous one.
 */
package com.kk.opencommon.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.callback.Callback2;
import app.util2.AppUtils;
import com.bratera.eiduo.dfkt.R;

public class PaintSizeLayout extends FrameLayout {

    private Callback2 sizeChangeListener;
    private PaintSliderView slider;
    private TextView sizeText;
    private LayoutInflater inflater;
    private float lastSize;

    public PaintSizeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        inflateLayout();
    }

    private void inflateLayout(){
        inflater.inflate(R.layout.op_paint_size_layout, this, true);
    }

    public void setPaintSizeChangeListener(Callback2<Integer> listener) {
        sizeChangeListener = listener;
    }

    /**
     * The label sits 10dp to the right of the thumb's left edge.
     */
    private float offset = AppUtils.dpToPx(10);
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        slider = findViewById(R.id.slide_view);
        sizeText = findViewById(R.id.tv_paint_size);
        slider.setPaintCallback((x, distance) -> {
            sizeText.setX(offset + x);
            sizeText.setText("" + distance);
            // lastSize starts at 0, below the slider's lowest value of 8, so the first move always
            // notifies.
            if(lastSize != distance && sizeChangeListener != null) {
                sizeChangeListener.invoke(distance);
            }
            lastSize = distance;
        });
    }
}
