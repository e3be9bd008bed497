/*
 * A plain RecyclerView adapter with one row per list element. Every row is inflated from the
 * single layout the subclass names in getLayoutId and filled in its bindItem. Each mutator changes
 * the backing list and then calls refresh, which signals a full data change.
 */
package app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter<T> extends RecyclerView.Adapter {
    protected List<T> items;

    protected LayoutInflater inflater;

    protected Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast to ItemViewHolder holds.
        bindViewHolder((ItemViewHolder) holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    public ItemAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the elements into the adapter's own list. A null list is ignored and the current rows
     * stay.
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

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list. Changing it directly sends no notification, so call refresh
     * afterwards.
     */
    public List<T> getItems() {
        return items;
    }

    @NonNull
    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored and every row uses the same layout. parent is passed only for its
        // layout params, since the view is not attached.
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new ItemViewHolder(context, view);
    }

    public void bindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Adapter positions map one to one to list indices, so position is passed through
        // unchanged.
        bindItem(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    protected abstract void bindItem(ItemViewHolder holderItemView, T item, int position);

    protected abstract int getLayoutId();
}
