package com.bratera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.H5Activity;
import com.bratera.main.ReportDetailActivity;
import com.bratera.main.StudyReportActivity;
import com.kk.common.ReportDetail;
import com.kk.common.UserSession;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicReference;

import server.ServerStandIn;

/** Courses, orders, payment and study reports against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CourseOrderTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty("app.server", ServerStandIn.start());
    }

    static void login(String user) throws Exception {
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
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        return list;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void studyReportsPageAndOpenTheReportPageWithATicket() throws Exception {
        login("student");
        JsonArray reports = ServerStandIn.data().getAsJsonArray("reports");
        JsonObject first = reports.get(0).getAsJsonObject();
        for (int i = 0; i < 24; i++) {
            JsonObject more = first.deepCopy();
            more.addProperty("lessonId", 1000 + i);
            reports.add(more);
        }
        try {
            StudyReportActivity screen = Robolectric.buildActivity(StudyReportActivity.class).setup().get();
            RecyclerView list = list(screen, R.id.recycler_view);
            CoreTest.idleUntil(() -> list.getAdapter().getItemCount() == 21);
            list(screen, R.id.recycler_view);
            CoreTest.idleUntil(() -> list.getAdapter().getItemCount() == 25);

            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            CoreTest.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
            String url = next(screen).getStringExtra(H5Activity.KEY_URL);
            assertTrue(url, url.matches(".*report\\?ticket=[0-9a-f]{32}"));
        } finally {
            while (reports.size() > 3) {
                reports.remove(3);
            }
        }
    }

    @Test
    public void aTeacherOpensOnlyAReadyReport() throws Exception {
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
        assertEquals(H5Activity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void reportDetailShowsTheRatingTimelineAnswersAndRates() throws Exception {
        login("student");
        AtomicReference<ReportDetail> report = new AtomicReference<>();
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
        assertEquals(View.GONE, screen.findViewById(R.id.answer_recycler).getVisibility());
        screen.findViewById(R.id.im_arrow).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.answer_recycler).getVisibility());
        assertEquals(3, ((PieChart) screen.findViewById(R.id.pie_chart)).getData().getDataSet().getEntries().size());
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.online_scale_view)).getChildCount());

        screen.findViewById(R.id.conscientious_explain).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());

        ReportDetailActivity none = Robolectric.buildActivity(ReportDetailActivity.class).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.linear_no_course).getVisibility());
    }
}
