/*
 * Shows the user's orders in a paged list with pull-to-refresh. onCreate connects the adapter's
 * load-more callback and the refresh gesture to loadOrders, shows a loading dialog and fetches the
 * first page, which is 20 items from offset 0. loadOrders either replaces the adapter data (first
 * page or refresh) or appends to it (load more). Only the replacing path stops the spinner,
 * dismisses the dialog and toggles the empty view. An event-bus subscription, registered in
 * onCreate and removed in onDestroy, reloads the first page when a type 2 event arrives.
 */
package com.bratera.main.pay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.event.CustomEvent;
import app.event.EventPoster;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.OrderDetail;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import org.greenrobot.eventbus.Subscribe;

public class MyOrderActivity extends BaseTitleActivity {

	protected SwipeRefreshLayout refreshLayout;
	protected RecyclerView recyclerView;
	protected OrderListAdapter adapter;
	protected View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventPoster.register(this);
		setContentView(R.layout.kk_my_orders_activity);
		setTitle(R.string.kk_my_order);
		showBottomLine();

		// The right-hand title text opens RefundActivity, which reuses this screen for refund
		// records.
		setRightText(R.string.kk_refund_title);
		setRightTextClickListener(v-> onUpgradeClick(v));

		refreshLayout = findViewById(R.id.swipe_refresh_layout);
		recyclerView = findViewById(R.id.recycler_view);

		// initViews is an overridable factory: this class builds the adapter with true and
		// RefundActivity builds it with false.
		adapter = initViews();
		adapter.setLoadMoreListener((offset, limit) -> loadMore(offset, limit));

		refreshLayout.setOnRefreshListener(() -> refreshList());

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);

		emptyView = findViewById(R.id.linear_no_course);
		TextView tvNoData = findViewById(R.id.tv_no_data);
		tvNoData.setText(getString(R.string.kk_no_orders));

		showDefaultLoading();
		loadFirstPage();
	}

	private void onUpgradeClick(View v) {
		AppUtils.startActivityOfClass(this, RefundActivity.class);
		EventTracker.trackEvent("order_refund");
	}

	private void loadMore(int offset, int limit) {
		loadOrders(offset, limit, true);
	}

	private void refreshList() {
		loadFirstPage();
	}

	protected OrderListAdapter initViews() {
		return new OrderListAdapter(this, true);
	}

	/**
	 * Refresh and the type 2 event both come here, so they always restart from offset 0 with a
	 * limit of 20.
	 */
	private void loadFirstPage() {
		loadOrders(0, 20, false);
	}

	/**
	 * isLoadMore chooses between appending and replacing. For load more, offset and limit come
	 * from the adapter's listener; for the first page they are 0 and 20.
	 */
	protected void loadOrders(int offset, int limit, boolean isLoadMore) {
		CommonApi.initRetrofit().getOrderList(offset, limit, new ResponseCallback<ListBack<OrderDetail>>() {
			@Override
			public void onSuccess(@NonNull ListBack<OrderDetail> listBack) {
				if (listBack != null) {
					if (isLoadMore) {
						adapter.addLoadMoreData(listBack.list, listBack.total);
					} else {
						adapter.setLoadMoreData(listBack.list, listBack.total);
						refreshLayout.setRefreshing(false);
					}
				}
				if (!isLoadMore) {
					dismissLoadingDialog();
					// A null response, null list or empty list on a first-page load shows the
					// empty view. Load-more results never change it.
					if (listBack == null || listBack.list == null || listBack.list.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(String code, String msg) {
				AppUtils.showToast(msg);
				// On failure the message is toasted. The spinner and dialog are cleared only for
				// first-page loads, and the adapter is not touched.
				if (!isLoadMore) {
					refreshLayout.setRefreshing(false);
					dismissLoadingDialog();
				}
			}
		});
	}

	@Subscribe
	public void onEvent(CustomEvent event) {
		if (event == null) {
			return;
		}
		// OrderDetailActivity posts type 2 after closing an order or when its pay countdown ends,
		// so this list reloads.
		if (event.type == 2) {
			loadFirstPage();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventPoster.unregister(this);
	}
}
