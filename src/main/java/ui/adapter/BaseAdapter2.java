/*
 * Base RecyclerView adapter that keeps its own copy of the item list and leaves only the layout id
 * and the per-item binding to subclasses. Each change method calls notifyDataSetChanged through
 * refresh, so every edit rebinds all visible rows. Holders are BaseViewHolder instances created by
 * createHolder, which is why onBindViewHolder can cast them.
 */
package ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter2<T> extends RecyclerView.Adapter {

    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;

    public BaseAdapter2(Context context) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<T> items) {
        // A null list is ignored rather than clearing the adapter; clear does that.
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

    public List<T> getItems() {
        // Returns the internal list itself; edits made through it skip refresh, so call refresh
        // afterwards.
        return items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns what createHolder builds.
        bindItem((BaseViewHolder) holder, position);
    }


    @NonNull
    public BaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent so its layout params apply, but not attached, because
        // RecyclerView adds the view itself.
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new BaseViewHolder(context, view);
    }


    public void bindItem(@NonNull BaseViewHolder holder, int position) {
        T data = items.get(position);
        bindData(holder, data, position);
    }


    protected abstract void bindData(BaseViewHolder holder, T data, final int position);

    protected abstract int getLayoutId();


    @Override
    public int getItemCount() {
        return items.size();
    }


}
