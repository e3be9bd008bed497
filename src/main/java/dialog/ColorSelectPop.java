/*
 * Presents a full-width, 131dp-tall picker with a six-column grid of twelve preset colors and a
 * paint-size control, and reports both through ColorSelectListener. Each onShow rebuilds the color
 * list and creates a new ColorAdapter. While selectedColor is still 0, that adapter's constructor
 * reports the first color as the initial choice, so the listener has to be set before showing.
 * Tapping a swatch marks its ColorItem selected, clears the previous one, notifies the listener
 * and rebinds the grid so the frame moves. release clears the listener and dismisses the popup if
 * it is showing.
 */
package dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util2.AppUtils;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.widget.GridDividerDecoration;
import com.kk.opencommon.widget.PaintSizeLayout;
import com.kk.opencommon.widget.roundedimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import ui.popup.BasePopup;

public class ColorSelectPop extends BasePopup {

    /**
     * Hex strings in display order, rebuilt on every onShow. ColorAdapter reads them in its
     * constructor, so the list must be filled before the adapter is created.
     */
    private List<String> colors;

    private ColorSelectListener listener;

    private RecyclerView recyclerView;
    private PaintSizeLayout paintSizeLayout;

    /**
     * ARGB value of the last reported color, with 0 meaning none yet. Color.parseColor gives
     * six-digit strings an opaque alpha, so even "#000000" becomes 0xFF000000 and never equals
     * that 0.
     */
    private int selectedColor;

    public ColorSelectPop(Context context) {
        super(context);
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_color_select_layout;
    }

    @Override
    protected void onShow() {
        colors = new ArrayList<>();
        colors.add("#FF0000");
        colors.add("#FF680B");
        colors.add("#FFD300");
        colors.add("#88D01E");
        colors.add("#00DBD2");
        colors.add("#0097F7");
        colors.add("#9668D6");
        colors.add("#FF959C");
        colors.add("#F2F2F2");
        colors.add("#9B9B9B");
        colors.add("#2E3039");
        colors.add("#000000");

        recyclerView = findView(R.id.recy_view);
        // Six columns for the twelve entries give two full rows.
        GridLayoutManager manager = new GridLayoutManager(context, 6);
        recyclerView.setLayoutManager(manager);
        // The divider color is transparent, so the decoration only adds 13dp spacing.
        GridDividerDecoration decoration = new GridDividerDecoration.Builder(context)
                .setVerticalSpacing(AppUtils.dpToPx(13.0F))
                .setHorizontalSpacing(AppUtils.dpToPx(13.0F))
                .setColorRes(R.color.transparent)
                .setIncludeEdge(false)
                .build();
        recyclerView.addItemDecoration(decoration);

        ColorAdapter adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);

        paintSizeLayout = findView(R.id.paint_size_layout);

        // Paint-size changes skip the color state and go straight to the listener.
        paintSizeLayout.setPaintSizeChangeListener(this::notifySelected);

        // On large screens the content is narrowed by 40dp on each side.
        if (AppUtils.isLargeScreen()) {
            findView(R.id.content).setPadding(AppUtils.dpToPx(40.0F), 0, AppUtils.dpToPx(40.0F), 0);
        }
    }

    /**
     * The Integer is unboxed when passed to onPaintSizeChanged(int), so a null size would throw
     * NullPointerException. Without a listener the change is dropped.
     */
    private void notifySelected(Integer size) {
        if (listener != null) {
            listener.onPaintSizeChanged(size);
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        private List<ColorItem> items = new ArrayList<>();

        /**
         * The item most recently bound as selected. bindColor updates it, and onColorClick uses it
         * to clear the old selection.
         */
        private ColorItem selectedItem;

        public ColorAdapter() {
            for (String color : colors) {
                ColorItem colorItem = new ColorItem();
                colorItem.name = color;
                colorItem.color = Color.parseColor(color);
                colorItem.selected = false;
                items.add(colorItem);
            }
            // Select the first color when none has been chosen yet
            if (selectedColor == 0) {
                // This runs during onShow, so the listener hears the initial color only if it was
                // set earlier. On later shows selectedColor is nonzero, and every item starts
                // unselected.
                ColorItem colorItem = items.get(0);
                colorItem.selected = true;
                if (listener != null) {
                    listener.onColorChanged(colorItem.color, colorItem.name);
                }
                selectedColor = colorItem.color;
            }
        }

        @Override
        @NonNull
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.op_color_select_item, parent, false);
            return new ColorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.bindColor(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {

            RoundedImageView colorView;
            ImageView frameView;

            public ColorViewHolder(View itemView) {
                super(itemView);
                colorView = itemView.findViewById(R.id.image);
                frameView = itemView.findViewById(R.id.frame);
                // Only the swatch image is clickable. Its ColorItem comes back through the view
                // tag that bindColor sets.
                colorView.setOnClickListener((v) -> ColorViewHolder.this.onColorClick(v));
            }

            private void onColorClick(View v) {
                Object data = v.getTag();
                if (data instanceof ColorItem) {
                    ColorItem item = (ColorItem) data;
                    item.selected = true;
                    // ColorItem does not override equals, so this is an identity check. Tapping
                    // the swatch that is already selected leaves it selected.
                    if (selectedItem != null && !selectedItem.equals(item)) {
                        selectedItem.selected = false;
                    }
                    if (listener != null) {
                        listener.onColorChanged(item.color, item.name);
                        // selectedColor changes only inside the listener check, so with no
                        // listener it keeps its previous value.
                        selectedColor = item.color;
                    }
                    // A full rebind redraws every frame, and bindColor then records the newly
                    // selected item in selectedItem.
                    notifyDataSetChanged();
                }
            }

            /**
             * The tag links the view back to its item for clicks. INVISIBLE rather than GONE keeps
             * the frame's space, so cells don't shift when the selection moves.
             */
            public void bindColor(ColorItem colorItem) {
                colorView.setBackgroundColor(colorItem.color);
                colorView.setTag(colorItem);
                if (colorItem.selected) {
                    frameView.setVisibility(View.VISIBLE);
                    selectedItem = colorItem;
                } else {
                    frameView.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Per-swatch state: the source hex string, its parsed ARGB value, and whether the frame is
         * shown.
         */
        class ColorItem {
            String name;
            int color;
            boolean selected;
        }
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return AppUtils.dpToPx(131.0F);
    }

    public interface ColorSelectListener {
        void onColorChanged(int color, String name);
        void onPaintSizeChanged(int level);
    }

    /**
     * The picker is going away: closes it and drops the listener.
     */
    public void release() {
        listener = null;
        if (isShowing()) {
            dismiss();
        }
    }
}
