/*
 * Fills a RecyclerView with OrderDetail rows in one of two modes, chosen once at construction:
 * school orders, which show the total price and payment state, or refund orders, which show the
 * refund amount and status. The LoadMoreAdapter base class gets the first chance to create and
 * bind each holder, and this adapter inflates an order row only when the base returns nothing.
 * Binding stores the OrderDetail as the view's tag. The static click handlers read that tag back
 * to open the order detail screen or, for unpaid orders, the pay screen.
 */
package com.bratera.main.pay;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.LoadMoreAdapter;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.CourseCardBinder;
import com.kk.common.AppUtils;
import com.kk.common.bean.OrderDetail;

public class OrderListAdapter extends LoadMoreAdapter<OrderDetail> {

    /**
     * Fixed for the adapter's lifetime and handed to every holder it creates, so all rows in one
     * list use the same mode.
     */
    private boolean isSchoolOrder;

    public OrderListAdapter(Context context, boolean isSchoolOrder) {
        super(context);
        this.isSchoolOrder = isSchoolOrder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A non-null holder from the base class is returned unchanged; only a null result falls
        // through to inflating an order row.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder != null) return holder;

        View view = inflater.inflate(R.layout.kk_my_order_item, parent, false);
        return new OrderViewHolder(view, isSchoolOrder, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The type check skips holders that the base class created. For order rows, the position
        // indexes items directly.
        if (holder instanceof OrderViewHolder) {
            OrderDetail item = items.get(position);
            ((OrderViewHolder) holder).bindOrder(item);
        }
    }

    @Override
    public int getLoadMoreViewType() {
        // Reports 1 to the base class as the view type of the load-more row.
        return 1;
    }

    @Override
    public int getLoadedCount() {
        // Always reports 0, whatever the size of items.
        return 0;
    }

    private static class OrderViewHolder extends RecyclerView.ViewHolder {
        private boolean schoolMode;
        private Context context;

        private TextView orderNumText; // 校区名或退款单号
        private TextView statusText; // 订单状态
        private TextView payLabelText; // 金额标签
        private TextView moneyText; // 金额
        private TextView payButton; // 支付按钮
        private CourseCardBinder orderHeaderView;

        public OrderViewHolder(@NonNull View itemView, boolean schoolMode, Context context) {
            super(itemView);
            this.schoolMode = schoolMode;
            this.context = context;

            orderNumText = itemView.findViewById(R.id.tv_school_or_refund_num);
            statusText = itemView.findViewById(R.id.tv_order_status);
            payLabelText = itemView.findViewById(R.id.tv_pay_text);
            moneyText = itemView.findViewById(R.id.tv_money);
            payButton = itemView.findViewById(R.id.tv_pay);
            orderHeaderView = new CourseCardBinder(itemView.getContext(), itemView);
            // The header's school display is hidden because school mode already shows the school
            // name in orderNumText.
            orderHeaderView.hideSchool();

            itemView.setOnClickListener(orderClickListener);
            payButton.setOnClickListener(payClickListener);
        }

        /**
         * Field initializers run after super() but before the constructor body, so this listener
         * already exists when the constructor attaches it.
         */
        private View.OnClickListener orderClickListener = (v) -> openOrderDetail(v);

        /**
         * Acts only if bindOrder has stored an OrderDetail as the row's tag; a row without one
         * ignores the click.
         */
        private static void openOrderDetail(View v) {
            Object tag = v.getTag();
            if (tag instanceof OrderDetail) {
                OrderDetail order = (OrderDetail) tag;
                Intent intent = new Intent(v.getContext(), OrderDetailActivity.class);
                intent.putExtra("key_order_id", order.orderId);
                v.getContext().startActivity(intent);
                EventTracker.trackEvent("order_check");
            }
        }

        private View.OnClickListener payClickListener = (v) -> openPay(v);

        /**
         * The pay button gets its tag only in the unpaid school case, the same case in which it is
         * made visible.
         */
        private static void openPay(View v) {
            Object tag = v.getTag();
            if (tag instanceof OrderDetail) {
                OrderDetail order = (OrderDetail) tag;
                Intent intent = new Intent(v.getContext(), PayActivity.class);
                intent.putExtra("key_pay_order_id", order.payOrderId);
                v.getContext().startActivity(intent);
            }
        }

        public void bindOrder(OrderDetail order) {
            // A null order leaves the recycled views showing whatever the previous bind wrote.
            if (order == null) return;

            itemView.setTag(order);
            orderHeaderView.bindOrderDetail(order);

            // Holders are recycled, so the button is hidden on every bind and shown again only for
            // an unpaid school order.
            payButton.setVisibility(View.GONE);
            if (schoolMode) {// 校区订单
                moneyText.setText(AppUtils.formatPrice(order.priceTotal));
                moneyText.setTextColor(AppUtils.getColorById(R.color.kk_333333));
                orderNumText.setText(order.schoolName);
                orderNumText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kk_school, 0, 0, 0);
                orderNumText.setCompoundDrawablePadding(AppUtils.dpToPx(5.0F));

                // For example, status 0 gives the wait-pay text in orange, a red amount and a
                // visible pay button. Any unlisted status leaves the status and label text from
                // the previous bind.
                switch (order.itemOrderStatus) {
                    case 1:// 交易完成
                        statusText.setText(AppUtils.getStringById(R.string.kk_deal_finish));
                        statusText.setTextColor(AppUtils.getColorById(R.color.kk_2FABFF));
                        payLabelText.setText(AppUtils.getStringById(R.string.kk_true_pay));
                        break;
                    case 0:// 未支付
                        statusText.setText(AppUtils.getStringById(R.string.kk_wait_pay));
                        statusText.setTextColor(AppUtils.getColorById(R.color.kk_FF9751));
                        payLabelText.setText(AppUtils.getStringById(R.string.kk_need_pay));
                        moneyText.setTextColor(AppUtils.getColorById(R.color.kk_FD5633));
                        payButton.setVisibility(View.VISIBLE);
                        payButton.setTag(order);
                        break;
                    case -1: // 已关闭订单
                        statusText.setText(R.string.kk_deal_closed);
                        statusText.setTextColor(AppUtils.getColorById(R.color.kk_96A1BD));
                        payLabelText.setText(AppUtils.getStringById(R.string.kk_ying_pay));
                        break;
                    default:
                        break;
                }
            } else { // 退款订单
                // Refund rows show refundAmount and the server-supplied status text in one fixed
                // colour; the pay button stays hidden.
                moneyText.setText(AppUtils.formatPrice(order.refundAmount));
                moneyText.setTextColor(AppUtils.getColorById(R.color.kk_333333));
                payLabelText.setText(AppUtils.getStringById(R.string.kk_refund_colon));
                orderNumText.setText(AppUtils.getStringFormatted(R.string.kk_refund_num_with_text, order.refundSerial));
                statusText.setText(order.refundStatusCn);
                statusText.setTextColor(AppUtils.getColorById(R.color.kk_2FABFF));
            }
        }
    }
}
