/*
 * Supplies a horizontal row of eight colour swatches and tracks which colour is chosen. Two
 * parallel lists hold each swatch's drawable and its resolved colour value at the same index. The
 * adapter displays the drawables, while selection, comparison and listener callbacks all use the
 * colour values. A pick, made either by a tap or by selectDefaultColor, stores the value, tells
 * the listener, then rebinds every row so the swatch sizes follow the new choice.
 */
package com.bratera.main.homework.teacher.doodle;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.adapter.ItemAdapter;
import app.adapter.ItemViewHolder;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

public class ColorPickerAdapter extends ItemAdapter<Integer> {

    /**
     * These drawables are the adapter's items. Index i here must match index i in colorValues,
     * because bindItem reads both lists with the same position.
     */
    private ArrayList<Integer> colorResIds = new ArrayList<>();
    private ArrayList<Integer> colorValues = new ArrayList<>();
    /**
     * Zero means no colour has been picked yet, and selectDefaultColor relies on that.
     */
    private int selectedColor;
    private ColorChangeListener listener;

    /**
     * Receives each new colour value, whether it comes from a tap or from the default pick.
     */
    interface ColorChangeListener {
        void onColorChanged(int color);
    }

    public ColorPickerAdapter(Context context, ColorChangeListener listener) {
        super(context);
        this.listener = listener;
        colorResIds.add(R.drawable.kk_doodle_color_1);
        colorResIds.add(R.drawable.kk_doodle_color_2);
        colorResIds.add(R.drawable.kk_doodle_color_3);
        colorResIds.add(R.drawable.kk_doodle_color_4);
        colorResIds.add(R.drawable.kk_doodle_color_5);
        colorResIds.add(R.drawable.kk_doodle_color_6);
        colorResIds.add(R.drawable.kk_doodle_color_7);
        colorResIds.add(R.drawable.kk_doodle_color_8);
        colorValues.add(context.getResources().getColor(R.color.kk_ff0000));
        colorValues.add(context.getResources().getColor(R.color.kk_fe774d));
        colorValues.add(context.getResources().getColor(R.color.kk_ffd300));
        colorValues.add(context.getResources().getColor(R.color.kk_59d676));
        colorValues.add(context.getResources().getColor(R.color.kk_2FABFF));
        colorValues.add(context.getResources().getColor(R.color.kk_9668d6));
        colorValues.add(context.getResources().getColor(R.color.kk_202d3f));
        colorValues.add(context.getResources().getColor(R.color.kk_white));
        setItems(colorResIds);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Acts only while no colour has been picked, so calling it after a choice keeps that choice.
     * Otherwise it takes the first colour in the list and notifies the listener just as a tap
     * would.
     */
    public void selectDefaultColor() {
        if (selectedColor == 0) {
            selectedColor = colorValues.get(0);
            if (listener != null) {
                listener.onColorChanged(selectedColor);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindItem(ItemViewHolder holder, Integer item, int position) {
        ImageView color = holder.findView(R.id.color);
        color.setBackgroundResource(item);
        // A swatch counts as selected when its colour value equals the stored one, so a colour
        // value appearing twice in the list would mark both swatches.
        color.setSelected(selectedColor == colorValues.get(position));
        holder.itemView.setSelected(selectedColor == colorValues.get(position));

        // 设置选择器大小
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) color.getLayoutParams();
        // The selected swatch grows to 26dp and the others stay at 20dp.
        layoutParams.width = layoutParams.height = AppUtils.dpToPx(color.isSelected() ? 26 : 20);
        color.setLayoutParams(layoutParams);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                selectedColor = colorValues.get(position);
                if (listener != null) {
                    listener.onColorChanged(selectedColor);
                }
                // Rebinds all rows so the previously chosen swatch shrinks back and loses its
                // selected state.
                notifyDataSetChanged();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_doodle_color_sel_item;
    }
}
