/*
 * Reuses the order-list screen for refund records. It retitles the page, clears the right-hand
 * refund text, builds the adapter with false and loads pages from getRefundOrderList. Paging,
 * refresh, the empty view and the type 2 reload all come from MyOrderActivity, whose loadFirstPage
 * calls this class's loadOrders.
 */
package com.bratera.main.pay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.bean.OrderDetail;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

public class RefundActivity extends MyOrderActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate already builds the adapter and starts the first load through the
		// overrides below, so the retitling happens after that request is sent.
		super.onCreate(savedInstanceState);
		setTitle(R.string.kk_refund_title);
		// An empty string replaces the refund label that the parent set; the parent's click
		// listener stays attached.
		setRightText("");
	}

	@Override
	protected OrderListAdapter initViews() {
		return new OrderListAdapter(this, false);
	}

	@Override
	protected void loadOrders(int offset, int limit, boolean isLoadMore) {
		// Same first-page and load-more handling as the parent's loadOrders, run against the
		// refund endpoint.
		CommonApi.initRetrofit().getRefundOrderList(offset, limit, new ResponseCallback<ListBack<OrderDetail>>() {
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

				// As in the parent, a failed load-more only toasts; the dialog and spinner are
				// cleared only for first-page loads.
				if (!isLoadMore) {
					dismissLoadingDialog();
					refreshLayout.setRefreshing(false);
				}
			}
		});
	}
}
