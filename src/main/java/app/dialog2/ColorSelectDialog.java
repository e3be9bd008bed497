/*
 * Bottom sheet for choosing a paint colour from twelve fixed swatches in a 6-column grid, plus a
 * brush-size control, both reported through ColorPickListener. onCreate builds the swatch list and
 * then the adapter. On first build the adapter selects the first swatch and reports it when no
 * colour is chosen yet, so the listener must be set before the dialog is first shown to receive
 * that default. selectedColor is the state shared between the dialog and the adapter.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.R;
import app.util2.AppUtils;

import com.kk.opencommon.widget.BaseFullScreenDialog;
import com.kk.opencommon.widget.GridDividerDecoration;
import com.kk.opencommon.widget.PaintSizeLayout;
import com.kk.opencommon.widget.roundedimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc 颜色选择对话框,也复用了画笔选择
 */
public class ColorSelectDialog extends BaseFullScreenDialog {
    private ColorPickListener listener;
    private List<String> colorHexes;
    private RecyclerView colorList;
    private int selectedColor;
    private PaintSizeLayout paintSizeLayout;
    public ColorSelectDialog(@NonNull Context context) {
        super(context, R.style.Theme_KKFullScreenDialog_OP_NODIM);
    }

    public void setListener(ColorPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorHexes = new ArrayList<>();
        colorHexes.add("#FF0000");
        colorHexes.add("#FF680B");
        colorHexes.add("#FFD300");
        colorHexes.add("#88D01E");
        colorHexes.add("#00DBD2");
        colorHexes.add("#0097F7");
        colorHexes.add("#9668D6");
        colorHexes.add("#FF959C");
        colorHexes.add("#F2F2F2");
        colorHexes.add("#9B9B9B");
        colorHexes.add("#2E3039");
        colorHexes.add("#000000");


        colorList = findViewById(R.id.recy_view);
        // Six columns put the twelve swatches in two rows of six.
        GridLayoutManager manager = new GridLayoutManager(context,6);
        colorList.setLayoutManager(manager);
        GridDividerDecoration decoration = new GridDividerDecoration.Builder(context)
                .setVerticalSpacing(AppUtils.dpToPx(13))
                .setHorizontalSpacing(AppUtils.dpToPx(13))
                .setColorRes(R.color.transparent)
                .setIncludeEdge(false).build();
        colorList.addItemDecoration(decoration);
        ColorAdapter colorAdapter = new ColorAdapter();
        colorList.setAdapter(colorAdapter);

        paintSizeLayout = findViewById(R.id.paint_size_layout);
        // PaintSizeLayout reports an index, which is passed unchanged to onSizeChanged.
        paintSizeLayout.setPaintSizeChangeListener(this::onSizeSelected);

        //适应平板大屏手机
        if(AppUtils.isLargeScreen()){
            // On large screens, 40dp side padding narrows the content area.
            findViewById(R.id.content).setPadding(AppUtils.dpToPx(40),0,AppUtils.dpToPx(40),0);
        }
    }

    private void onSizeSelected(Integer index){
        if(listener != null)
            listener.onSizeChanged(index);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_color_select_layout;
    }

    @Override
    protected void applyWindowLayout() {
        // Full width, wrap-content height, docked at the bottom.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final Window window = getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Holds one ColorItem per hex string, in list order. selectedItem tracks the item last bound
     * as selected, so a click can clear it.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private List<ColorItem> items;
        private ColorItem selectedItem;

        public ColorAdapter() {
            this.items = new ArrayList<>();
            for(String hex: colorHexes){
                ColorItem item = new ColorItem();
                item.hex = hex;
                item.color = Color.parseColor(hex);
                item.selected = false;
                items.add(item);
            }
            // A selectedColor of 0 means nothing is chosen yet. The first swatch is then marked,
            // reported and stored. Black parses to an opaque non-zero int, so it never triggers
            // this default.
            if(selectedColor == 0){
                ColorItem defaultItem = items.get(0);
                defaultItem.selected = true;
                if(listener != null){
                    listener.onColorChanged(defaultItem.color, defaultItem.hex);
                }
                selectedColor = defaultItem.color;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder viewHolder, int position) {
            viewHolder.bind(items.get(position));
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.op_color_select_item, viewGroup, false);

            return new ColorViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView colorImage;
            ImageView frameImage;
            public ColorViewHolder(@NonNull View itemView) {
                super(itemView);
                colorImage = itemView.findViewById(R.id.image);
                frameImage = itemView.findViewById(R.id.frame);
                // The click listener sits on the swatch image, whose tag bind() sets to its
                // ColorItem.
                colorImage.setOnClickListener(this::onColorClick);
            }

            /**
             * Marks the tapped swatch and clears the previous one unless it is the same item, so
             * tapping the current colour keeps it selected. selectedColor changes only when a
             * listener is present. The full refresh rebinds every row, which updates the frames
             * and selectedItem.
             */
            private void onColorClick(View v){
                Object tag = v.getTag();
                if(tag instanceof ColorItem){
                    ColorItem colorItem = (ColorItem) tag;
                    colorItem.selected = true;
                    if(selectedItem != null && !selectedItem.equals(colorItem)){
                        selectedItem.selected = false;
                    }
                    if(listener != null){
                        listener.onColorChanged(colorItem.color, colorItem.hex);
                        selectedColor = colorItem.color;
                    }
                    ColorAdapter.this.notifyDataSetChanged();
                }
            }

            public void bind(ColorItem item){
                colorImage.setBackgroundColor(item.color);
                colorImage.setTag(item);
                if(item.selected){
                    frameImage.setVisibility(View.VISIBLE);
                    // selectedItem is only set here, so it reflects the selected item seen during
                    // the latest bind.
                    selectedItem = item;
                }
                else{
                    frameImage.setVisibility(View.INVISIBLE);
                }
            }
        }

        class ColorItem{
            int color;
            String hex;
            boolean selected;
        }
    }

    public interface ColorPickListener{
        void onColorChanged(int color, String hex);
        void onSizeChanged(int size);
    }

}
