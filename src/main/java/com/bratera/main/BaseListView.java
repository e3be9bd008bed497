/*
 * Wraps a pull-to-refresh layout and a RecyclerView found inside a parent view, and connects them
 * to an adapter and layout manager that subclasses supply. A refresh gesture calls the subclass's
 * loadData. The subclass later hands the results to setItems, which stops the spinner and passes
 * the list to the adapter if it is one of two known adapter types.
 */
package com.bratera.main;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.adapter.HeaderFooterAdapter;
import app.adapter.ItemAdapter;

import com.bratera.eiduo.dfkt.R;

import java.util.List;

/**
 * 页面里的RecyclerView基类
 */
public abstract class BaseListView
{
    protected Context context;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;

    public BaseListView(Context context, View parent)
    {
        this.context = context;
        refreshLayout = parent.findViewById(R.id.swipe_refresh_layout);
        recyclerView = parent.findViewById(R.id.recycler_view);
        // createAdapter runs inside this constructor, before the subclass's own field initializers
        // have run, so an override should rely only on the context it is given.
        adapter = createAdapter(this.context);

        refreshLayout.setOnRefreshListener(() -> onRefreshRequested());

        // The default is a LinearLayoutManager, which lays items out vertically; subclasses
        // override createLayoutManager for grids or other layouts.
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    protected void onReady()
    {

    }

    protected RecyclerView.LayoutManager createLayoutManager()
    {
        return new LinearLayoutManager(context);
    }

    protected abstract RecyclerView.Adapter createAdapter(Context context);

    protected abstract void loadData();

    private void onRefreshRequested()
    {
        loadData();
    }

    public void setItems(List items)
    {
        // The spinner stops even when the adapter is of neither type below, in which case the
        // items are dropped.
        stopRefreshing();
        if (adapter instanceof ItemAdapter) {
            ((ItemAdapter) adapter).setItems(items);
        } else if (adapter instanceof HeaderFooterAdapter) {
            ((HeaderFooterAdapter) adapter).setItems(items);
        }
    }

    public void stopRefreshing()
    {
        refreshLayout.setRefreshing(false);
    }

    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    public void hideRecyclerView()
    {
        recyclerView.setVisibility(View.GONE);
    }

    public void showRecyclerView()
    {
        recyclerView.setVisibility(View.VISIBLE);
    }
}
