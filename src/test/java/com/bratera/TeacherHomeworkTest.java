/*
 * Drives the teacher's homework screens under Robolectric against a local server from
 * ServerStandIn, started once per class, with a teacher login before every test. Each test builds
 * an activity or a list fragment, waits with idleUntil until server data is bound into a
 * RecyclerView, then finds rows by visible text, clicks controls, confirms the latest dialog and
 * checks toasts, visibility, the clipboard or the Intent the screen started. answerToCorrect walks
 * the correcting list to the CorrectWorkCommitBean that the drawing and scoring tests start from.
 * The scoring test then logs in as the student and reads the committed result back through
 * CommonApi.
 */
package com.bratera;

import static com.bratera.AccountTest.toast;
import static com.bratera.CoreTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.homework.teacher.CorrectWorkActivity;
import com.bratera.main.homework.teacher.CorrectWorkFragment;
import com.bratera.main.homework.teacher.CorrectWorkScoreActivity;
import com.bratera.main.homework.teacher.HomeworkListFragment;
import com.bratera.main.homework.teacher.TeacherHomeworkDetailActivity;
import com.bratera.main.homework.teacher.doodle.DoodleActivity;
import com.bratera.main.homework.teacher.doodle.src.DoodleView;
import com.github.mikephil.charting.charts.PieChart;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.kk.common.bean.HomeworkDetailBean;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import server.ServerStandIn;

/** The teacher's homework: assignments, detail, correcting, drawing on answers and scoring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class TeacherHomeworkTest {

    /**
     * Runs once before any test, so the address ServerStandIn.start returns is in the app.server
     * system property before any screen is built.
     */
    @BeforeClass
    public static void startServer() {
        System.setProperty("app.server", ServerStandIn.start());
    }

    @Before
    public void login() throws Exception {
        // Each test begins as the teacher; the scoring test switches to the student itself later.
        assertEquals("ok", AccountTest.login("teacher", "123456"));
    }

    /**
     * setClass changes the passed Intent in place and returns it, so the caller's extras become
     * the launching Intent; setup() takes the activity through create, start and resume before
     * returning it.
     */
    private static <A extends Activity> A start(Class<A> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The row of the list whose view id shows text, or null. */
    private static View row(RecyclerView list, int id, String text) {
        // Only children currently attached to the list are scanned, so a row not yet bound counts
        // as absent; the first exact text match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // findViewById gives null for a child that lacks the id, which is skipped rather than
            // failing.
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // Throws if root is null or the id is missing or not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Acts on whatever dialog opened last, so it must directly follow the click that shows the
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    private static Intent startedBy(Activity screen) {
        // Each call consumes one started Intent; a second call returns the next one, or null.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void assignmentsAreUrgedCancelledAndDeleted() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = HomeworkListFragment.newInstance(0, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // Waiting for the row deleted last shows the server's list has been bound before any other
        // lookup.
        idleUntil(() -> row(list, R.id.work_title, "古诗背诵") != null);

        // The button is kept rather than looked up again, so the wait watches this same view turn
        // disabled once the reminder is accepted.
        View urge = row(list, R.id.work_title, "单位换算").findViewById(R.id.work_cuijiao);
        urge.performClick();
        confirm();
        idleUntil(() -> !urge.isEnabled());
        assertEquals("已提醒学生提交", toast());

        row(list, R.id.work_title, "口算练习").findViewById(R.id.work_cancel).performClick();
        confirm();
        // The row is looked up on every poll because the status change may rebind the item.
        idleUntil(() -> "已关闭".equals(text(row(list, R.id.work_title, "口算练习"), R.id.status)));

        row(list, R.id.work_title, "古诗背诵").findViewById(R.id.work_del).performClick();
        confirm();
        // Deletion shows as the row leaving the list.
        idleUntil(() -> row(list, R.id.work_title, "古诗背诵") == null);
    }

    @Test
    public void detailShowsStepsCountsAndTheGradePie() throws Exception {
        // Waiting for the name means the detail for id 302 has arrived before counts and the chart
        // are read.
        TeacherHomeworkDetailActivity screen = start(TeacherHomeworkDetailActivity.class, new Intent().putExtra("id", 302));
        idleUntil(() -> "第二单元测验".equals(text(screen.getWindow().getDecorView(), R.id.workinfo_name)));
        assertEquals("3", text(screen.getWindow().getDecorView(), R.id.data_readed));
        PieChart pie = screen.findViewById(R.id.pie_chart);
        assertEquals(View.VISIBLE, pie.getVisibility());
        // The pie's single data set must hold two entries.
        assertEquals(2, pie.getData().getDataSet().getEntries().size());
        screen.findViewById(R.id.read_work).performClick();
        // Only the target class is checked, not the extras passed along.
        assertEquals(CorrectWorkActivity.class.getName(), startedBy(screen).getComponent().getClassName());
    }

    @Test
    public void correctingCopiesWhoHasNotHandedInAndFiltersByClass() throws Exception {
        // Assignment 301, school 1, idx 2, work_status 1 and a full score of 100 are passed as
        // extras.
        CorrectWorkActivity screen = start(CorrectWorkActivity.class, new Intent().putExtra("assignmentId", 301L)
                .putExtra("schoolId", 1L).putExtra("idx", 2).putExtra("work_status", 1).putExtra("scoreSum", 100d));
        View page = null;
        // The activity holds several CorrectWorkFragment pages; the loop keeps the view of the one
        // whose status argument is 0, leaving page null if none matches.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            page = f instanceof CorrectWorkFragment && f.getArguments().getInt("status") == 0 ? f.getView() : page;
        }
        RecyclerView list = page.findViewById(R.id.recycler_view);
        idleUntil(() -> row(list, R.id.name, "小学三年级一班李小华") != null);
        page.findViewById(R.id.filter_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The row shows class and name run together, while the copied text separates them with a
        // space.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("小学三年级一班 李小华"));

        page.findViewById(R.id.filter_btn).performClick();
        RecyclerView schools = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Exactly one school row is expected; it carries its own nested class list.
        idleUntil(() -> schools.getChildCount() == 1);
        RecyclerView classes = schools.getChildAt(0).findViewById(R.id.class_recyclerl);
        row(classes, R.id.classname, "三年级二班").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        View empty = page.findViewById(R.id.linear_no_course);
        // After choosing 三年级二班 and confirming, the empty placeholder appears because nobody in
        // that class is listed, and filter_num reads "1".
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("1", text(page, R.id.filter_num));
    }

    /**
     * Opens correcting for assignment 301 without idx, takes the page whose status argument is 1,
     * clicks the named student's correct button and returns the bean the started screen receives
     * as "answers".
     */
    private static CorrectWorkCommitBean answerToCorrect(String name) throws Exception {
        CorrectWorkActivity screen = start(CorrectWorkActivity.class, new Intent().putExtra("assignmentId", 301L)
                .putExtra("schoolId", 1L).putExtra("work_status", 1).putExtra("scoreSum", 100d));
        RecyclerView list = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            list = f instanceof CorrectWorkFragment && f.getArguments().getInt("status") == 1 ? f.getView().findViewById(R.id.recycler_view) : list;
        }
        // Copied into an effectively final variable so the lambda below can use it.
        RecyclerView rows = list;
        idleUntil(() -> row(rows, R.id.name, name) != null);
        row(rows, R.id.name, name).findViewById(R.id.correct_btn).performClick();
        return startedBy(screen).getParcelableExtra("answers");
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with no meta state; x and y are in the view's own
        // pixels.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Puts the pen down at (x, y) and moves it 80 px to the right without lifting it. */
    private static void penDownAndMove(View doodle, float x, float y) {
        touch(doodle, MotionEvent.ACTION_DOWN, x, y);
        // Ten steps of 8 px end at x + 80, the point where callers lift the pen.
        for (int i = 1; i <= 10; i++) {
            touch(doodle, MotionEvent.ACTION_MOVE, x + 8 * i, y);
        }
    }

    @Test
    public void aPenStrokeIsDrawnOnTheAnswerAndSavedAsAJpeg() throws Exception {
        DoodleActivity screen = start(DoodleActivity.class, new Intent().putExtra("answers", answerToCorrect("小学三年级一班赵小丽")));
        View guide = screen.findViewById(R.id.view1);
        // The first-use guide shows because the recall test leaves the doodleNewer flag false.
        assertEquals(View.VISIBLE, guide.getVisibility());
        screen.findViewById(R.id.new1_break).performClick();
        ViewGroup board = screen.findViewById(R.id.doodle_container);
        // The DoodleView is added later, so the test waits until it is the container's only child.
        idleUntil(() -> board.getChildCount() == 1);
        DoodleView doodle = (DoodleView) board.getChildAt(0);
        screen.findViewById(R.id.tool_pen).performClick();
        // The stroke runs through the view's centre in view pixels; toX and toY map these to
        // picture pixels when the saved image is read.
        float x = doodle.getWidth() / 2f, y = doodle.getHeight() / 2f;
        penDownAndMove(doodle, x, y);
        idle();
        // While the pen stays down the tool bar is hidden; lifting it enables recall and shows the
        // tools again.
        assertEquals(View.GONE, screen.findViewById(R.id.tools_view).getVisibility());
        touch(doodle, MotionEvent.ACTION_UP, x + 80, y);
        idle();
        assertTrue(screen.findViewById(R.id.recall).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tools_view).getVisibility());
        // A still tap followed by a second of clock time lets delayed work run, after which the
        // title bar is hidden.
        touch(doodle, MotionEvent.ACTION_DOWN, 10, 10);
        touch(doodle, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.title_view).getVisibility());

        // next starts the following screen with the committed bean as "data", whose first answer
        // must be marked corrected and point at a saved file.
        screen.findViewById(R.id.next).performClick();
        CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean answer = ((CorrectWorkCommitBean)
                startedBy(screen).getParcelableExtra("data")).getAnswerResourceVOS().get(0).getStudentAnswerResourceVO();
        assertTrue(answer.isCorrected());
        Bitmap saved;
        try (java.io.FileInputStream in = new java.io.FileInputStream(answer.getCorrectedPath())) {
            saved = BitmapFactory.decodeStream(in);
        }
        // x + 40 is the middle of the 80 px stroke, so that saved pixel must be strongly red (red
        // above 150, green below 80), allowing for JPEG loss.
        int pixel = saved.getPixel((int) doodle.toX(x + 40), (int) doodle.toY(y));
        assertTrue(Color.red(pixel) > 150 && Color.green(pixel) < 80);
        // A corner far from the stroke stays pure white.
        assertEquals(Color.WHITE, saved.getPixel(5, 5));
    }

    @Test
    public void recallTakesBackTheLastStrokeAndKeepsALaterText() throws Exception {
        DoodleActivity screen = start(DoodleActivity.class, new Intent().putExtra("answers", answerToCorrect("小学三年级一班赵小丽")));
        // The first-use guide flags outlive a test in PreferenceHelper; aPenStroke... expects them unset.
        app.util.PreferenceHelper.getInstance().putBoolean("doodleNewer", false);
        ViewGroup board = screen.findViewById(R.id.doodle_container);
        idleUntil(() -> board.getChildCount() == 1);
        DoodleView doodle = (DoodleView) board.getChildAt(0);
        screen.findViewById(R.id.tool_pen).performClick();
        float x = doodle.getWidth() / 2f, y = doodle.getHeight() / 2f;
        penDownAndMove(doodle, x, y);
        touch(doodle, MotionEvent.ACTION_UP, x + 80, y);
        idle();
        // The text tool opens an input dialog; saving "很好" adds a second item after the stroke.
        screen.findViewById(R.id.tool_text).performClick();
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit)).setText("很好");
        input.findViewById(R.id.save).performClick();
        idle();
        app.util.PreferenceHelper.getInstance().putBoolean("doodleNewer_text", false);
        // Stroke and text make two items; recall removes the stroke though the text came later,
        // leaving only the TEXT item.
        assertEquals(2, doodle.getAllItem().size());
        screen.findViewById(R.id.recall).performClick();
        assertEquals(1, doodle.getAllItem().size());
        assertEquals(cn.hzw.doodle.DoodlePen.TEXT, doodle.getAllItem().get(0).getPen());
    }

    @Test
    public void aScoreAndCommentAreCommittedWithTheCorrectedPictureAndTheStudentSeesThem() throws Exception {
        CorrectWorkCommitBean work = answerToCorrect("小学三年级二班王小明");
        // A blank 30x40 JPEG is written and marked as the corrected picture, so the commit has a
        // file to upload.
        File corrected = new File(com.kk.common.AppConfig.correctDir, "1765100000000answer-4001.jpg");
        com.kk.common.AppUtils.saveBitmap(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888), corrected.getPath(), Bitmap.CompressFormat.JPEG, 90);
        work.getAnswerResourceVOS().get(0).getStudentAnswerResourceVO().setCorrected(true);
        work.getAnswerResourceVOS().get(0).getStudentAnswerResourceVO().setCorrectedPath(corrected.getPath());
        CorrectWorkScoreActivity screen = start(CorrectWorkScoreActivity.class, new Intent().putExtra("data", work));
        EditText score = screen.findViewById(R.id.score_edit);
        // The score is capped at the full score and cut to one decimal: 105 becomes 100, and 95.55
        // becomes 95.5 rather than rounding up.
        score.setText("105");
        assertEquals("100", score.getText().toString());
        score.setText("95.55");
        assertEquals("95.5", score.getText().toString());
        screen.findViewById(R.id.quick_comment).performClick();
        RecyclerView comments = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Lets the quick-comment list bind before its first row is clicked into comment_edit.
        idle();
        comments.getChildAt(0).performClick();
        assertEquals("书写工整，继续保持！", text(screen.getWindow().getDecorView(), R.id.comment_edit));
        screen.findViewById(R.id.xueba_check_view).performClick();
        // Ticking xueba and then right_text submits; the screen finishing marks the commit as
        // done.
        screen.findViewById(R.id.right_text).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("批改已提交", toast());

        assertEquals("ok", AccountTest.login("student", "123456"));
        java.util.concurrent.atomic.AtomicReference<HomeworkDetailBean> detail = new java.util.concurrent.atomic.AtomicReference<>();
        // onFailure records nothing, so a failed request leaves detail null and the wait below
        // never sees data.
        CommonApi.initRetrofit().getHomeworkDetail(301, new ResponseCallback<HomeworkDetailBean>() {
            @Override
            public void onSuccess(HomeworkDetailBean data) {
                detail.set(data);
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        idleUntil(() -> detail.get() != null);
        HomeworkDetailBean.MyAnswerBean answer = detail.get().getMyAnswer();
        assertEquals("书写工整，继续保持！", answer.getComment());
        assertEquals(1, answer.getMarkerResultTag());
        // The answer's URL lies under files/upload/, showing the corrected picture was uploaded
        // and its address committed.
        assertTrue(answer.getAnswerResourceVOS().get(0).getCourseResourceVO().getUrl().contains("files/upload/"));
    }

    @Test
    public void xuebaIsTickedOnlyWithTheTopLevel() throws Exception {
        CorrectWorkCommitBean work = answerToCorrect("小学三年级一班赵小丽");
        // markType 0 makes the screen offer the level buttons used below instead of a numeric
        // score.
        work.setMarkType(0);
        CorrectWorkScoreActivity screen = start(CorrectWorkScoreActivity.class, new Intent().putExtra("data", work));
        screen.findViewById(R.id.score_good).performClick();
        screen.findViewById(R.id.xueba_check_view).performClick();
        // With the good level the xueba tap leaves it unselected; only excellent lets it be
        // ticked.
        assertFalse(screen.findViewById(R.id.xueba_check).isSelected());
        screen.findViewById(R.id.score_excellent).performClick();
        screen.findViewById(R.id.xueba_check_view).performClick();
        assertTrue(screen.findViewById(R.id.xueba_check).isSelected());
    }

    @Test
    public void theMarkTypeIsSetOnceAsAScoreUpTo9999WithOneDecimal() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = HomeworkListFragment.newInstance(2, "1,2");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        idleUntil(() -> row(list, R.id.work_title, "单位换算") != null);
        // This assignment has no mark type yet, so work_read opens the setup dialog instead of
        // correcting.
        row(list, R.id.work_title, "单位换算").findViewById(R.id.work_read).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.score_view).performClick();
        EditText sum = dialog.findViewById(R.id.score_edit);
        // The full score is capped at 9999, 0.5 is raised to 1, and 88.25 is cut to 88.2.
        sum.setText("12345");
        assertEquals("9999", sum.getText().toString());
        sum.setText("0.5");
        assertEquals("1", sum.getText().toString());
        sum.setText("88.25");
        assertEquals("88.2", sum.getText().toString());
        dialog.findViewById(R.id.sure).performClick();
        // peek leaves the Intent queued, so the getNextStartedActivity call below still reads the
        // same start.
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals("批改方式已设置", toast());
        assertEquals(88.2, shadowOf(host).getNextStartedActivity().getDoubleExtra("scoreSum", 0), 0.001);
        // With the mark type now set, a second click goes straight to correcting with no dialog.
        row(list, R.id.work_title, "单位换算").findViewById(R.id.work_read).performClick();
        assertEquals(CorrectWorkActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
