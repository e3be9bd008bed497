/*
 * A RecyclerView adapter that wraps a list of items and can show one caller-supplied header view
 * before them and one footer view after them. Row counts and view types depend on which of the two
 * views is set. getItemCount adds one row for each view that is set, and getItemViewType marks the
 * first and last rows. Binding maps an adapter position back to a list index by subtracting the
 * header row. Subclasses supply the row layout and fill rows in bindItem; header and footer rows
 * are never passed to bindItem.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast to ItemViewHolder holds.
        bindViewHolder((ItemViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * View-type codes returned by getItemViewType and checked in createItemViewHolder and
     * bindViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    protected List<T> items;

    private final LayoutInflater inflater;

    protected Context context;

    private View headerView;
    private View footerView;

    public HeaderFooterAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen. A null list is ignored and the current rows stay.
     */
    public void setItems(List<T> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            refresh();
        }
    }

    public void addItem(T item) {
        if (item != null) {
            items.add(item);
            refresh();
        }
    }

    /**
     * Removes only the first element equal to item. An item that is not in the list still triggers
     * a full refresh.
     */
    public void removeItem(T item) {
        if (item != null) {
            items.remove(item);
            refresh();
        }
    }

    public void clear() {
        items.clear();
        refresh();
    }

    /**
     * Signals a whole-data change, so every visible row is rebound instead of changing one by one.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    protected abstract int getLayoutId();

    protected abstract void bindItem(ItemViewHolder holderItemView, T item, int position);

    /**
     * Only stores the view and sends no notification. Call refresh or a data setter afterwards so
     * the row appears or disappears.
     */
    public void setFooterView(View footer) {
        footerView = footer;
    }

    /**
     * Only stores the view and sends no notification. Call refresh or a data setter afterwards so
     * the row appears or disappears.
     */
    public void setHeaderView(View header) {
        headerView = header;
    }

    /**
     * Header and footer types reuse the stored view instead of inflating one. If the matching view
     * is null, the type falls through and a normal row is inflated from getLayoutId.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER && headerView != null){
            return new ItemViewHolder(context,headerView);
        }
        if (viewType == TYPE_FOOTER && footerView != null){
            return new ItemViewHolder(context,footerView);
        }
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new ItemViewHolder(context, view);
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        // Header and footer rows carry no item, so they are left unbound.
        if (getItemViewType(position) != TYPE_ITEM){
            return;
        }
        // bindItem receives the list index, not the adapter position. With a header, adapter
        // position 3 binds items.get(2) and passes 2.
        position = getDataPosition(position);
        bindItem(holder, items.get(position), position);
    }

    private int getDataPosition(int position) {
        return headerView != null ? (position - 1):position;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        // Example: 3 items with both header and footer give 5 rows, with only one of them 4, and
        // with neither 3.
        return (headerView != null && footerView != null) ? items.size() + 2 : (headerView != null||footerView != null) ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null){
            return TYPE_HEADER;
        }
        // The footer is the last row. With 3 items plus header and footer, position 4 is the
        // footer and positions 1 to 3 are items.
        if (position+1 == getItemCount() && footerView != null){
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    private OnPositionItemLongClickListener longClickListener;

    public void setOnItemLongClickListener(OnPositionItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    private OnPositionItemClickListener listener;

    public void setOnItemClickListener(OnPositionItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnPositionItemClickListener<T>{
        void onItemClick(int position,T item);
    }


    public interface OnPositionItemLongClickListener<T>{
        void onItemLongClick(int position,T item);
    }



}
