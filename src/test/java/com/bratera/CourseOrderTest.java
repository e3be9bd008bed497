/*
 * Robolectric tests of the course, order, payment and study-report screens. Each test logs in
 * through CommonApi, then builds real activities against ServerStandIn. The helpers share one
 * pattern: start a screen or a request, wait through CoreTest.idleUntil or waitFor until the main
 * looper has delivered the reply, then read views or the next started Intent. Tests change the
 * JSON from ServerStandIn.data() to create their cases and restore it in finally blocks, because
 * later tests read the same objects. The order of calls inside a test matters, since
 * getNextStartedActivity consumes the Intent it returns.
 */
package com.bratera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.alipay.sdk.app.PayTask;
import com.bratera.main.ConfirmOrderActivity;
import com.bratera.main.CourseDetailActivity;
import com.bratera.main.H5Activity;
import com.bratera.main.ReportDetailActivity;
import com.bratera.main.StudyReportActivity;
import com.bratera.main.coursefile.CourseFileListActivity;
import com.bratera.main.pay.MyOrderActivity;
import com.bratera.main.play.PlayActivity;
import com.bratera.widget.SlidingTabLayout;
import com.kk.room.openlive.room.LiveActivity;
import com.bratera.main.pay.OrderDetailActivity;
import com.bratera.main.pay.PayActivity;
import com.bratera.main.pay.PaySuccessActivity;
import com.bratera.main.pay.RefundActivity;
import com.kk.common.ReportDetail;
import com.kk.common.bean.CourseDetail;
import com.kk.common.bean.back.CenterDetailBack;
import com.kk.common.UserSession;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.event.EventPoster;

import server.ServerStandIn;

/** Courses, orders, payment and study reports against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CourseOrderTest {

    /**
     * Each test class starts ServerStandIn itself, so it can run alone. The property receives the
     * address that start returns.
     */
    @BeforeClass
    public static void startServer() {
        System.setProperty("app.server", ServerStandIn.start());
    }

    /**
     * Logs in with the shared seeded password and copies the token and user into UserSession, so
     * screens built afterwards run as this user. Tests switch users by calling login again. A
     * failed login leaves back null and fails through the idleUntil timeout.
     */
    public static void login(String user) throws Exception {
        AtomicReference<LoginBack> back = new AtomicReference<>();
        CommonApi.initRetrofit().loginByPassword(user, "123456", new ResponseCallback<LoginBack>() {
            @Override
            public void onSuccess(LoginBack data) {
                back.set(data);
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        CoreTest.idleUntil(() -> back.get() != null);
        UserSession.getInstance().setLoginToken(back.get().loginToken);
        UserSession.getInstance().saveUser(back.get().userVo);
    }

    /** Lays the list out so that its rows are bound, as the screen would show them. */
    static RecyclerView list(Activity activity, int id) {
        // Measuring with zero specs and laying out at 1000 by 100000 pixels gives the list room to
        // bind every row, so findViewHolderForAdapterPosition returns holders. Call this again
        // after new data arrives so the new rows are bound.
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        return list;
    }

    static String text(Activity activity, int id) {
        // Throws NullPointerException if the id is not found and ClassCastException if the view is
        // not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper 100 ms at a time until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass moves the looper clock forward 100 ms before checking, so delayed posts such
        // as timers run. idleUntil alone only runs tasks that are already due.
        CoreTest.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Taps pay until the sign data is there (no "missing info" toast), so that one payment starts. */
    static void payOnce(PayActivity pay) throws InterruptedException {
        // A one-element array is used because the lambda can only capture effectively final
        // locals.
        boolean[] started = {false};
        CoreTest.idleUntil(() -> {
            if (!started[0]) {
                // A toast after the click means the sign data was not ready yet, so the toast is
                // cleared and the click is repeated on the next pass. No toast means a payment
                // began, and no further clicks are made.
                ShadowToast.reset();
                pay.findViewById(R.id.tv_confirm_pay).performClick();
                started[0] = ShadowToast.getLatestToast() == null;
            }
            return started[0];
        });
    }

    /**
     * Scans the server's orders linearly by orderId. It returns the live JsonObject, so writes to
     * it change what the server answers later. It returns null when no order matches.
     */
    static JsonObject order(long orderId) {
        for (com.google.gson.JsonElement order : ServerStandIn.data().getAsJsonArray("orders")) {
            if (order.getAsJsonObject().get("orderId").getAsLong() == orderId) {
                return order.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Fetches a course through the API so a screen gets the same CourseDetail the server sends.
     * ConfirmOrderActivity takes this object as its extra.
     */
    static CourseDetail course(long id) throws Exception {
        AtomicReference<CenterDetailBack> back = new AtomicReference<>();
        CommonApi.initRetrofit().getCourseDetail(id, new ResponseCallback<CenterDetailBack>() {
            @Override
            public void onSuccess(CenterDetailBack data) {
                back.set(data);
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        CoreTest.idleUntil(() -> back.get() != null);
        return back.get().courseVo;
    }

    static CourseDetailActivity detail(long courseId, boolean fromCourseCenter) throws Exception {
        // The extras choose the course and whether the screen opens as from the course centre.
        // After the name shows, the looper clock is advanced one more second so posts delayed up
        // to that long run before the caller clicks.
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, new Intent()
                .putExtra("course_id", courseId).putExtra("key_is_from_course_center", fromCourseCenter)).setup().get();
        CoreTest.idleUntil(() -> text(detail, R.id.tv_course_name).length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return detail;
    }

    /** Taps sign-up and answers the dialog's message or title, or else the toast. */
    static String signUp(long courseId) throws Exception {
        // Returns, in this order: the showing dialog's message, or its title when the message is
        // empty; otherwise the class name of the started activity; otherwise the latest toast's
        // text, which may be null.
        CourseDetailActivity detail = detail(courseId, true);
        // The toast is reset so a toast from an earlier call is not taken as this tap's answer.
        ShadowToast.reset();
        detail.findViewById(R.id.tv_sign_up).performClick();
        // getLatestDialog may return a dialog from an earlier step, so isShowing is checked as
        // well.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            String message = ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
            return message.isEmpty() ? ((TextView) dialog.findViewById(R.id.tv_tile)).getText().toString() : message;
        }
        Intent next = next(detail);
        return next != null ? next.getComponent().getClassName() : ShadowToast.getTextOfLatestToast();
    }

    /** The catalogue list: the one on the pager's second page, laid out. */
    static RecyclerView catalogue(CourseDetailActivity detail) {
        // getChildAt(1) is the pager's second child, which must already exist or this throws. The
        // layout that follows matches the one in list.
        RecyclerView list = ((ViewGroup) detail.findViewById(R.id.view_page)).getChildAt(1).findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        return list;
    }

    static Intent next(Activity activity) {
        // getNextStartedActivity removes the Intent it returns, so a second call sees the next one
        // or null. peekNextStartedActivity is used where the Intent must stay queued.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void studyReportsPageAndAStudentsRowOpensItsReportDetail() throws Exception {
        login("student");
        JsonArray reports = ServerStandIn.data().getAsJsonArray("reports");
        // Adds 24 deep copies of the first report with lessonIds 1000 to 1023. The finally block
        // trims the array back to three entries.
        JsonObject first = reports.get(0).getAsJsonObject();
        for (int i = 0; i < 24; i++) {
            JsonObject more = first.deepCopy();
            more.addProperty("lessonId", 1000 + i);
            reports.add(more);
        }
        try {
            StudyReportActivity screen = Robolectric.buildActivity(StudyReportActivity.class).setup().get();
            RecyclerView list = list(screen, R.id.recycler_view);
            // The first layout binds the rows that arrive first, 21 of them. The test relies on a
            // second layout after that to bring the count to 25.
            CoreTest.idleUntil(() -> list.getAdapter().getItemCount() == 21);
            list(screen, R.id.recycler_view);
            CoreTest.idleUntil(() -> list.getAdapter().getItemCount() == 25);

            // Row 0 must start ReportDetailActivity. That Intent is then used to build the screen,
            // so the report reaches it through the Intent's extras.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            CoreTest.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent detail = next(screen);
            assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
            ReportDetailActivity shown = Robolectric.buildActivity(ReportDetailActivity.class, detail).setup().get();
            assertEquals("良好", text(shown, R.id.tv_face_text));
        } finally {
            while (reports.size() > 3) {
                reports.remove(3);
            }
        }
    }

    @Test
    public void aTeacherOpensOnlyAReadyReport() throws Exception {
        // For the teacher the list has two rows. Row 1 must only show the expected toast and start
        // nothing. Row 0 opens H5Activity with a URL ending in report?ticket= followed by 32
        // lowercase hex characters.
        login("teacher");
        StudyReportActivity screen = Robolectric.buildActivity(StudyReportActivity.class).setup().get();
        RecyclerView list = list(screen, R.id.recycler_view);
        CoreTest.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        list(screen, R.id.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        CoreTest.idleUntil(() -> "报告还未生成，请稍后再看".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(screen));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        CoreTest.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        String url = next(screen).getStringExtra(H5Activity.KEY_URL);
        // The URL is passed as the assertion message, so a mismatch shows it.
        assertTrue(url, url.matches(".*report\\?ticket=[0-9a-f]{32}"));
    }

    @Test
    public void reportDetailShowsTheRatingTimelineAnswersAndRates() throws Exception {
        login("student");
        AtomicReference<ReportDetail> report = new AtomicReference<>();
        // Report 301 is fetched first because the screen takes a ReportDetail as an extra rather
        // than an id.
        CommonApi.initRetrofit().getReportDetail(301, new ResponseCallback<ReportDetail>() {
            @Override
            public void onSuccess(ReportDetail data) {
                report.set(data);
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        CoreTest.idleUntil(() -> report.get() != null);
        ReportDetailActivity screen = Robolectric.buildActivity(ReportDetailActivity.class,
                new Intent().putExtra("key_report_detail", report.get())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("良好", text(screen, R.id.tv_face_text));
        assertEquals("迟到", text(screen, R.id.tv_enter_in_time));
        assertEquals("准时", text(screen, R.id.tv_leave_in_time));
        assertEquals("66.7%", text(screen, R.id.tv_correct_rate));
        assertEquals("80.0", text(screen, R.id.tv_my_focus_rate));
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.answer_recycler)).getAdapter().getItemCount());
        // The answer list is bound with its three items but stays hidden until the arrow is
        // tapped.
        assertEquals(View.GONE, screen.findViewById(R.id.answer_recycler).getVisibility());
        screen.findViewById(R.id.im_arrow).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.answer_recycler).getVisibility());
        assertEquals(3, ((PieChart) screen.findViewById(R.id.pie_chart)).getData().getDataSet().getEntries().size());
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.online_scale_view)).getChildCount());

        // The explanation dialog must show on tap and close when its ok button is tapped.
        screen.findViewById(R.id.conscientious_explain).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());

        // Built without an extra, the screen shows its empty-state view.
        ReportDetailActivity none = Robolectric.buildActivity(ReportDetailActivity.class).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.linear_no_course).getVisibility());
    }

    @Test
    public void confirmingAnOrderOpensPaymentOrForAFreeCourseTheSuccessScreen() throws Exception {
        JsonArray orders = ServerStandIn.data().getAsJsonArray("orders");
        // The seeded count is where new orders start: the two commits below add orders at indexes
        // seeded and seeded + 1, and the finally block removes everything from seeded onward.
        int seeded = orders.size();
        try {
            login("student");
            ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
                    new Intent().putExtra("key_course_detail", course(401))).setup().get();
            assertEquals("¥199.00", text(confirm, R.id.tv_total_pay));
            confirm.findViewById(R.id.tv_commit).performClick();
            // The confirm screen finishes after the order reply, so isFinishing marks the point
            // where the next Intent can be read.
            CoreTest.idleUntil(confirm::isFinishing);
            Intent pay = next(confirm);
            assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
            // The student's order for course 401 is stored unpaid (status 0), and the PayActivity
            // Intent carries its payOrderId.
            JsonObject order = orders.get(seeded).getAsJsonObject();
            assertEquals(0, order.get("itemOrderStatus").getAsInt());
            assertEquals(order.get("payOrderId").getAsLong(), pay.getLongExtra("key_pay_order_id", 0));

            // The teacher's commit for course 402 goes straight to PaySuccessActivity, and its
            // order is stored with status 1.
            login("teacher");
            confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
                    new Intent().putExtra("key_course_detail", course(402))).setup().get();
            confirm.findViewById(R.id.tv_commit).performClick();
            CoreTest.idleUntil(confirm::isFinishing);
            assertEquals(PaySuccessActivity.class.getName(), next(confirm).getComponent().getClassName());
            assertEquals(1, orders.get(seeded + 1).getAsJsonObject().get("itemOrderStatus").getAsInt());
        } finally {
            while (orders.size() > seeded) {
                orders.remove(seeded);
            }
            // The second course's joined list is trimmed back to its first entry, so a join made
            // by the commit does not reach later tests.
            JsonArray joined = ServerStandIn.data().getAsJsonArray("courses").get(1).getAsJsonObject().getAsJsonArray("joined");
            while (joined.size() > 1) {
                joined.remove(1);
            }
        }
    }

    @Test
    public void payingThroughTheStandInLeavesTheOrderUnpaidUnlessATestPays() throws Exception {
        login("student");
        // Both permissions are granted before the screen is built, so no permission request stops
        // the payment flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("key_pay_order_id", 1501L)).setup().get();
        // The screen is opened with pay order 1501; the wait ends once the server's amount is
        // shown.
        CoreTest.idleUntil(() -> text(pay, R.id.tv_money).equals("¥99.00"));
        // With no test result status set on PayTask, the payment ends in the expected toast, and
        // order 501 stays at status 0.
        payOnce(pay);
        waitFor(() -> "支付已取消，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, order(501).get("itemOrderStatus").getAsInt());
        // Back opens a confirm dialog, and confirming it finishes the screen.
        pay.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(pay.isFinishing());

        PayActivity paid = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("key_pay_order_id", 1501L)).setup().get();
        CoreTest.idleUntil(() -> text(paid, R.id.tv_money).equals("¥99.00"));
        // With status 9000, the payment reports a result, but the server still has order 501
        // unpaid, so the screen shows the refresh dialog. Only then does the test mark the order
        // paid and confirm, which leads to PaySuccessActivity for order 501.
        PayTask.setTestResultStatus("9000");
        try {
            payOnce(paid);
            // The wait needs a dialog that has a tv_tile view carrying the expected title. Earlier
            // dialogs without that title keep it waiting.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_tile) != null
                    && "还未查到支付结果，请刷新".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tile)).getText().toString()));
            order(501).addProperty("itemOrderStatus", 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null);
            Intent success = next(paid);
            assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
            assertEquals(501, success.getLongExtra("key_order_id", 0));
        } finally {
            // The PayTask status is cleared and the order reset even when an assertion fails,
            // because both are shared with later tests.
            PayTask.setTestResultStatus(null);
            order(501).addProperty("itemOrderStatus", 0);
        }
    }

    @Test
    public void myOrdersListByStatusReloadOnChangeOpenPayAndRefunds() throws Exception {
        login("student");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        // The student has two orders. Row 1 is the unpaid one: order 501 with pay order 1501.
        CoreTest.idleUntil(() -> list(orders, R.id.recycler_view).getAdapter().getItemCount() == 2);
        RecyclerView list = list(orders, R.id.recycler_view);
        View unpaid = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("待支付", ((TextView) unpaid.findViewById(R.id.tv_order_status)).getText().toString());
        // The pay button and a tap on the row start different screens. next takes each Intent in
        // turn.
        unpaid.findViewById(R.id.tv_pay).performClick();
        assertEquals(1501, next(orders).getLongExtra("key_pay_order_id", 0));
        unpaid.performClick();
        Intent detail = next(orders);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(501, detail.getLongExtra("key_order_id", 0));

        // Setting status -1 on the server and posting event type 2 must make the list reload and
        // show the closed label in row 1.
        order(501).addProperty("itemOrderStatus", -1);
        try {
            EventPoster.postType(2);
            CoreTest.idleUntil(() -> "交易关闭".equals(((TextView) list(orders, R.id.recycler_view)
                    .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_order_status)).getText().toString()));
        } finally {
            order(501).addProperty("itemOrderStatus", 0);
        }

        // right_text only starts RefundActivity. The refund list is checked on a screen built
        // separately, which must show one refund.
        orders.findViewById(R.id.right_text).performClick();
        assertEquals(RefundActivity.class.getName(), next(orders).getComponent().getClassName());
        RefundActivity refunds = Robolectric.buildActivity(RefundActivity.class).setup().get();
        CoreTest.idleUntil(() -> list(refunds, R.id.recycler_view).getAdapter().getItemCount() == 1);
        View refund = list(refunds, R.id.recycler_view).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("退款单号：TK2026503", ((TextView) refund.findViewById(R.id.tv_school_or_refund_num)).getText().toString());
    }

    @Test
    public void orderDetailCountsDownToTheCloseTimeCancelsAndCopies() throws Exception {
        login("student");
        JsonObject order = order(501);
        long closes = order.get("gmtAutoClosed").getAsLong();
        try {
            // The close time is set 3.5 s ahead, so the countdown first shows 00:00:0x. After the
            // clock advances four seconds it has passed zero: the status reads closed and the pay
            // bar is hidden.
            order.addProperty("gmtAutoClosed", System.currentTimeMillis() + 3500);
            OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                    new Intent().putExtra("key_order_id", 501L)).setup().get();
            CoreTest.idleUntil(() -> text(detail, R.id.tv_time).startsWith("00:00:0"));
            assertTrue(detail.findViewById(R.id.rel_pay_bar).isShown());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals("交易关闭", text(detail, R.id.tv_pay_status));
            assertFalse(detail.findViewById(R.id.rel_pay_bar).isShown());

            // With the seeded close time back, a fresh screen keeps the pay bar shown.
            order.addProperty("gmtAutoClosed", closes);
            OrderDetailActivity open = Robolectric.buildActivity(OrderDetailActivity.class,
                    new Intent().putExtra("key_order_id", 501L)).setup().get();
            CoreTest.idleUntil(() -> open.findViewById(R.id.rel_pay_bar).isShown());
            // Copy puts the order number on the clipboard.
            open.findViewById(R.id.tv_copy).performClick();
            ClipboardManager clipboard = open.getSystemService(ClipboardManager.class);
            assertEquals("DD2026501", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // Cancel asks for confirmation; confirming finishes the screen and sets the server
            // order to -1.
            open.findViewById(R.id.tv_cancel_order).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            CoreTest.idleUntil(open::isFinishing);
            assertEquals(-1, order.get("itemOrderStatus").getAsInt());
        } finally {
            order.addProperty("gmtAutoClosed", closes);
            order.addProperty("itemOrderStatus", 0);
        }
    }

    @Test
    public void signUpChecksAnUnpaidOrderThenJoinedThenOnSaleThenDeletedOrSoldOutThenTheReason() throws Exception {
        // Checks run in the order the test name gives. For 404 the unpaid order 501 comes first,
        // and confirming that dialog opens the order. 402 is already joined, 401 leads to
        // ConfirmOrderActivity, and 403 is off sale. Once courses[0] is made not sellable,
        // signUp(401) shows its reason.
        login("student");
        assertEquals("你有该课程的未支付订单", signUp(404));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The Intent is read from the Application's shadow, which records the start made from the
        // dialog.
        assertEquals(501, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("key_order_id", 0));
        assertEquals("你已报名该课程", signUp(402));
        assertEquals(ConfirmOrderActivity.class.getName(), signUp(401));
        assertEquals("该课程已下架", signUp(403));
        // The first course's fields are restored in finally so later sign-ups of 401 reach
        // ConfirmOrderActivity again.
        JsonObject course = ServerStandIn.data().getAsJsonArray("courses").get(0).getAsJsonObject();
        course.addProperty("canSellFront", false);
        course.addProperty("noSellFrontReason", "班级人数已满");
        try {
            assertEquals("班级人数已满", signUp(401));
        } finally {
            course.addProperty("canSellFront", true);
            course.addProperty("noSellFrontReason", "");
        }
    }

    /**
     * Takes the next Intent started anywhere in the Application, consuming it, or returns null.
     */
    static String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void courseDetailShowsTheCatalogueJoinsTheTrialEntersClassAndOpensRows() throws Exception {
        login("student");
        CourseDetailActivity detail = detail(401, true);
        // Tab 1's title carries the lesson count. cate_recycler_view lists two entries, and the
        // catalogue has four rows.
        assertEquals("课程目录（2课次）", ((SlidingTabLayout) detail.findViewById(R.id.tab_layout)).getTitleView(1).getText().toString());
        assertEquals(2, list(detail, R.id.cate_recycler_view).getAdapter().getItemCount());
        RecyclerView catalogue = catalogue(detail);
        assertEquals(4, catalogue.getAdapter().getItemCount());
        list(detail, R.id.cate_recycler_view).findViewHolderForAdapterPosition(1).itemView.performClick();

        // Joining the trial needs a confirm. The button is then disabled with the joined label,
        // and the server's record of the join is removed right after.
        detail.findViewById(R.id.tv_left_join_audition).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        CoreTest.idleUntil(() -> !detail.findViewById(R.id.tv_left_join_audition).isEnabled());
        assertEquals("已参与试听", text(detail, R.id.tv_left_join_audition));
        ServerStandIn.data().getAsJsonArray("courses").get(0).getAsJsonObject().getAsJsonArray("auditionJoined").remove(0);

        UserSession.getInstance().setPermissionAgreed(true);
        UserSession.getInstance().setPermissionAgreed(false);
        app.room.RoomApp.application = null; // a new Application each test: attach the room as the app does
        App.initSDK();
        // Opened as not from the course centre, the screen shows a class in progress, and entering
        // it starts LiveActivity once the reply arrives.
        CourseDetailActivity mine = detail(401, false);
        assertEquals("正在上课", text(mine, R.id.tv_next_class_status));
        mine.findViewById(R.id.tv_enter_class).performClick();
        CoreTest.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LiveActivity.class.getName(), started());
        // Agreement and the room attachment are cleared so the next test starts without them.
        UserSession.getInstance().setPermissionAgreed(false);
        app.room.RoomApp.application = null;
        // Row 1 has three buttons. Playback and files start their screens at once; the study
        // button starts H5Activity only after a reply, hence the wait.
        View row = catalogue(mine).findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.play_back).performClick();
        assertEquals(PlayActivity.class.getName(), started());
        row.findViewById(R.id.file_icon).performClick();
        assertEquals(CourseFileListActivity.class.getName(), started());
        row.findViewById(R.id.study_icon).performClick();
        CoreTest.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(H5Activity.class.getName(), started());
    }

    @Test
    public void recordedLessonsPlayOnlyTrialsBeforeJoiningAndTheLastStudiedPlays() throws Exception {
        login("student");
        // For course 403 opened as not from the course centre, row 2 is refused with a toast and
        // starts nothing, while row 1 plays. last_content names the last studied lesson, and
        // last_go plays it.
        CourseDetailActivity record = detail(403, false);
        RecyclerView rows = catalogue(record);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("报名后才能观看", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(PlayActivity.class.getName(), started());
        assertEquals("字母", text(record, R.id.last_content));
        record.findViewById(R.id.last_go).performClick();
        assertEquals(PlayActivity.class.getName(), started());
    }
}
