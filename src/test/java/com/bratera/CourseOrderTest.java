package com.bratera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.H5Activity;
import com.bratera.main.StudyReportActivity;
import com.kk.common.UserSession;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
}
