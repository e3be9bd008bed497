/*
 * Shows the order summary for a course passed in the "key_course_detail" extra and creates an
 * order for it. CourseCardBinder fills the course card, and both price views show the course's
 * current price. initViews swaps the content for a no-network panel whose refresh link runs the
 * check again. The commit button asks the server for an order and, depending on whether payment is
 * needed, opens the pay screen or the pay-success screen with the order id, then closes this one.
 */
package com.bratera.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.pay.PayActivity;
import com.bratera.main.pay.PaySuccessActivity;
import com.kk.common.AppUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseDetail;
import com.kk.common.bean.back.OrderBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

public class ConfirmOrderActivity extends BaseTitleActivity {

    
    private CourseDetail course;
    private CourseCardBinder orderPanel;
    private TextView platformPayView;
    private TextView totalPayView;
    private View noNetworkView;
    private View contentView;
    private View refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_confirm_order_activity);
        course = (CourseDetail) getIntent().getSerializableExtra("key_course_detail");

        // Without a course the layout stays on screen, but no view is bound and no listener is
        // attached.
        if (this.course == null) {
            return;
        }
        View root = findViewById(R.id.root);
        orderPanel = new CourseCardBinder(this, root);
        orderPanel.bindCourseDetail(course);
        orderPanel.showSchool();

        platformPayView = findViewById(R.id.tv_platform_pay);
        totalPayView = findViewById(R.id.tv_total_pay);
        // The platform and total views get the same formatted value; nothing here adjusts the
        // total.
        platformPayView.setText(AppUtils.formatPrice(course.itemPriceNow));
        totalPayView.setText(AppUtils.formatPrice(course.itemPriceNow));

        noNetworkView = findViewById(R.id.no_network);
        contentView = findViewById(R.id.content);

        refreshView = findViewById(R.id.tv_click_refresh);
        refreshView.setOnClickListener(this::onUpgradeClick);

        View commitButton = findViewById(R.id.tv_commit);
        // The button is handed to submitOrder so that the request callbacks can enable it again.
        commitButton.setOnClickListener(v -> submitOrder(commitButton, v));

        initViews();
    }

    private void onUpgradeClick(View view) {
        initViews();
    }

    private void submitOrder(View commitButton, View v) {
        EventTracker.trackEvent("course_submitorder");

        // The button stays disabled for the whole request, so a second tap cannot start a second
        // order while the first is pending.
        commitButton.setEnabled(false);
        showLoadingDialog(getString(R.string.kk_order_building));
        CommonApi.initRetrofit().getCourseOrder(course.id, new ResponseCallback<OrderBack>() {
            @Override
            public void onSuccess(@NonNull OrderBack order) {
                // Both branches pass payOrderId under the same "key_pay_order_id" key; only the
                // target screen differs.
                if (order.needPay) {
                    Intent intent = new Intent(ConfirmOrderActivity.this, PayActivity.class);
                    intent.putExtra("key_pay_order_id", order.payOrderId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ConfirmOrderActivity.this, PaySuccessActivity.class);
                    intent.putExtra("key_pay_order_id", order.payOrderId);
                    startActivity(intent);
                }
                dismissLoadingDialog();
                commitButton.setEnabled(true);
                finish();
            }

            @Override
            public void onFailure(String code, String msg) {
                dismissLoadingDialog();
                AppUtils.showToast(msg);
                commitButton.setEnabled(true);
            }
        });
    }

    /**
     * This only checks connectivity and toggles the panels; nothing is reloaded, because the
     * course data came from the intent.
     */
    private void initViews() {
        if (!AppUtils.isNetworkConnected()) {
            contentView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            AppUtils.showToast("");
        } else {
            contentView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
        }
    }
}
