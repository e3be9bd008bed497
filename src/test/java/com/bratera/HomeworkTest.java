/*
 * Drives a student's homework screens in Robolectric against ServerStandIn, whose JSON in
 * ServerStandIn.data() both feeds the app and is read back to check what the app sent.
 * homeworkTabs logs in, hosts a HomeworkPagerAdapter in a bare FragmentActivity and waits until
 * all five pages have reported a total. row, list and text then find rows by title in a laid-out
 * RecyclerView, and detail opens one assignment and waits for its header. A test that adds answers
 * to the shared data removes them again so later tests see the same fixtures.
 */
package com.bratera;

import static com.bratera.AccountTest.confirmDialog;
import static com.bratera.AccountTest.login;
import static com.bratera.CoreTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.H5Activity;
import com.bratera.main.coursefile.FileCantDisplayActivity;
import com.bratera.main.coursefile.FileDisplayActivity;
import com.bratera.main.coursefile.FileDownloadActivity;
import com.bratera.main.coursefile.FileSearchActivity;
import com.bratera.main.homework.mine.HomeworkDetailActivity;
import com.bratera.main.homework.mine.HomeworkPagerAdapter;
import com.bratera.main.homework.mine.MyCourseFileActivity;
import com.bratera.main.homework.mine.MyHomeworkCommitActivity;
import com.bratera.main.homework.mine.MyHomeworkPagerAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kk.common.AppConfig;

import app.adapter.LoadMoreAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import server.ServerStandIn;

/** A student's homework and answer cards against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    /**
     * Runs once before any test, so the app.server property already names the running server when
     * the first activity is built.
     */
    @BeforeClass
    public static void startServer() {
        System.setProperty("app.server", ServerStandIn.start());
    }

    /** The homework tab's pager, as the main screen's homework page sets it up. */
    private static Map<Integer, Integer> homeworkTabs(HomeworkPagerAdapter[] out) throws Exception {
        // The pages load with the logged-in student's session, so the login has to succeed before
        // the adapter and its fragments exist.
        assertEquals("ok", login("student", "123456"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each listener call stores its second argument under its first; a later call for the same
        // page overwrites the earlier total, which is how the refresh check below sees the new
        // count.
        Map<Integer, Integer> totals = new HashMap<>();
        HomeworkPagerAdapter adapter = new HomeworkPagerAdapter(host, host.getSupportFragmentManager());
        adapter.setPageListener(totals::put);
        pager(host, adapter);
        // Five distinct keys means every page, the all-tab at 0 and the four status tabs 1 to 4,
        // has answered at least once.
        idleUntil(() -> totals.size() == 5);
        // Out-parameter: callers need the adapter for getFragment as well as the returned totals.
        out[0] = adapter;
        return totals;
    }

    private static void pager(FragmentActivity host, FragmentPagerAdapter adapter) {
        ViewPager pager = new ViewPager(host);
        // FragmentPagerAdapter names its fragments after the container's id, so the pager needs a
        // real id before the adapter is set.
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        pager.setAdapter(adapter);
        // With the limit equal to the page count, every page's fragment creates its view and
        // starts loading at once, not only the current page and its neighbours.
        pager.setOffscreenPageLimit(adapter.getCount());
    }

    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // Measuring and laying out by hand makes the RecyclerView bind rows without a window; the
        // 10000-pixel height lets every row of a short list become a child, which row relies on.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    /** The row whose title is title, or null. */
    private static View row(View root, String title) {
        // Only rows that are children after layout are searched, so a row that did not fit would
        // read as absent and give null.
        RecyclerView list = list(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.work_title))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // Throws if id is not found under root or is not a TextView, so a wrong id fails the test
        // at this point.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        // Pops the next activity start queued on the application; each call consumes one, and the
        // result is null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static HomeworkDetailActivity detail(int id) throws Exception {
        HomeworkDetailActivity screen = Robolectric.buildActivity(HomeworkDetailActivity.class,
                new Intent().putExtra("assignmentId", id)).setup().get();
        // The header name turning non-empty is the sign that the detail request for this id has
        // come back and the screen has been filled.
        idleUntil(() -> text(screen.getWindow().getDecorView(), R.id.workinfo_name).length() > 0);
        return screen;
    }

    @Test
    public void homeworkTabsListTheirStatusCountInAllAndOneStatusTabAndRefreshByPages() throws Exception {
        HomeworkPagerAdapter[] adapter = new HomeworkPagerAdapter[1];
        Map<Integer, Integer> totals = homeworkTabs(adapter);
        // Tab 0 lists everything, so its total must equal the sum of the four status tabs 1 to 4.
        assertEquals((int) totals.get(0), totals.get(1) + totals.get(2) + totals.get(3) + totals.get(4));
        // Tab 1 holds the homework still to be handed in; such a row shows the to-commit status
        // and no delete button.
        View toCommit = row(adapter[0].getFragment(1).getView(), "古诗三首");
        assertEquals("待提交", text(toCommit, R.id.status));
        assertEquals(View.GONE, toCommit.findViewById(R.id.work_delete).getVisibility());
        View completed = row(adapter[0].getFragment(3).getView(), "分数练习");
        assertEquals("批改结果为：95分 · 学霸答案", text(completed, R.id.answer_res));
        // Tab 3 holds only finished work, so the homework still open must not appear there.
        assertNull(row(adapter[0].getFragment(3).getView(), "古诗三首"));

        // Twenty copies of the first answer with new ids 4200 to 4219, each for student 10001 on
        // assignment 311 with status 0, raise tab 1's total by exactly 20.
        JsonArray answers = ServerStandIn.data().getAsJsonArray("answers");
        int before = totals.get(1);
        for (int i = 0; i < 20; i++) {
            JsonObject copy = answers.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("id", 4200 + i);
            copy.addProperty("studentUserId", 10001);
            copy.addProperty("schoolAssignmentId", 311);
            copy.addProperty("status", 0);
            answers.add(copy);
        }
        View page = adapter[0].getFragment(1).getView();
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // on it runs the page's refresh as a pull-down would, without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        // The refresh has finished once the list holds before + 20 items, so the page replaced its
        // rows with the new first page rather than keeping the old ones.
        idleUntil(() -> ((LoadMoreAdapter<?>) list(page).getAdapter()).getItems().size() == before + 20);
        assertEquals(before + 20, (int) totals.get(1));
        for (int i = 0; i < 20; i++) {
            // Removes the twenty added answers from the end of the array, returning the data to
            // its earlier state.
            answers.remove(answers.size() - 1);
        }
    }

    @Test
    public void detailShowsTheMarkingTheBestAnswersAndUnlocksReferenceAnswersAtTheirTime() throws Exception {
        assertEquals("ok", login("student", "123456"));
        // Assignment 312 is already marked: status, score line, teacher comment, one corrected
        // picture and two best answers, with its reference answer unlocked.
        View marked = detail(312).getWindow().getDecorView();
        assertEquals("已完成", text(marked, R.id.status_txt));
        assertEquals("95分 · 学霸答案", text(marked, R.id.correct_res));
        assertEquals("老师评语：书写工整，继续保持", text(marked, R.id.correct_comment));
        assertEquals(1, ((RecyclerView) marked.findViewById(R.id.corrected_recycler)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) marked.findViewById(R.id.xueba_recycler)).getAdapter().getItemCount());
        assertEquals("王老师", text(marked, R.id.workinfo_teacher));
        RecyclerView answers = marked.findViewById(R.id.workanswer_recycler);
        answers.measure(0, 0);
        // Laying out the reference-answer list makes row 0 a child so its lock view can be read.
        answers.layout(0, 0, 1000, 1000);
        assertEquals(View.GONE, answers.getChildAt(0).findViewById(R.id.lock_view).getVisibility());

        // Assignment 311 is still open: the submit area shows and the reference answer is locked,
        // its lock text counting down to the unlock time.
        View open = detail(311).getWindow().getDecorView();
        assertEquals("待提交", text(open, R.id.status_txt));
        assertEquals(View.VISIBLE, open.findViewById(R.id.my_answer_to_commit_view).getVisibility());
        RecyclerView locked = open.findViewById(R.id.workanswer_recycler);
        locked.measure(0, 0);
        locked.layout(0, 0, 1000, 1000);
        assertEquals(View.VISIBLE, locked.getChildAt(0).findViewById(R.id.lock_view).getVisibility());
        assertTrue(text(locked.getChildAt(0), R.id.lock_time).endsWith("后解锁"));
    }

    @Test
    public void handInAgainBeforeTheEndUploadsThePickedFileAndTheDetailReloads() throws Exception {
        assertEquals("ok", login("student", "123456"));
        HomeworkDetailActivity detail = detail(313);
        // Assignment 313 already has an answer; recommitting starts MyHomeworkCommitActivity for a
        // result.
        detail.findViewById(R.id.my_answer_recommit).performClick();
        IntentForResult commit = shadowOf(detail).getNextStartedActivityForResult();
        // The intent the detail started is replayed into a newly built commit screen; the detail's
        // request is answered at the end to make it reload.
        MyHomeworkCommitActivity screen = Robolectric.buildActivity(MyHomeworkCommitActivity.class, commit.intent).setup().get();
        RecyclerView files = screen.findViewById(R.id.file_recyclerview);
        files.measure(0, 0);
        files.layout(0, 0, 1000, 1000);
        // Two file rows are listed; the second one is what opens the picker dialog below.
        assertEquals(2, files.getChildCount());

        // The permissions are granted up front so the click opens the picker instead of a runtime
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        files.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        // The album choice starts an activity for a result; it is answered with a 40x30 PNG
        // written to the cache directory, as if the user had picked that picture.
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File picture = new File(screen.getCacheDir(), "answer.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The title bar's right text submits; the screen finishes with RESULT_OK once the upload
        // and the submit have both completed.
        screen.findViewById(R.id.right_text).performClick();
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        JsonElement handedIn = null;
        for (JsonElement answer : ServerStandIn.data().getAsJsonArray("answers")) {
            // Scans every answer for id 4104; if none matched, handedIn would stay null and the
            // next line would fail.
            handedIn = answer.getAsJsonObject().get("id").getAsInt() == 4104 ? answer : handedIn;
        }
        // After the submit, answer 4104 holds two resources and refers to an uploaded file's path.
        assertEquals(2, handedIn.getAsJsonObject().getAsJsonArray("answerResourceVOS").size());
        assertTrue(handedIn.toString().contains("/files/upload/"));
        // RESULT_OK back to the detail makes it reload, after which its own answer list shows both
        // files.
        shadowOf(detail).receiveResult(commit.intent, Activity.RESULT_OK, null);
        RecyclerView mine = detail.findViewById(R.id.myanswer_recycler);
        idleUntil(() -> mine.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aClosedHomeworkIsDeletedAfterConfirmFromTheListAndTheServer() throws Exception {
        HomeworkPagerAdapter[] adapter = new HomeworkPagerAdapter[1];
        homeworkTabs(adapter);
        // Tab 4 lists closed homework; the row shows who cancelled it and offers a delete button.
        View closed = adapter[0].getFragment(4).getView();
        View row = row(closed, "单元测验");
        assertEquals("老师已撤销作业", text(row, R.id.cancel_by));
        row.findViewById(R.id.work_delete).performClick();
        confirmDialog();
        idleUntil(() -> row(closed, "单元测验") == null);
        // Checks the whole data as text, so any record carrying deleted true passes.
        assertTrue(ServerStandIn.data().toString().contains("\"deleted\":true"));
    }

    @Test
    public void homeworkFilesListBothKindsAndARowOpensTheBrowserTheDisplayTheCantDisplayOrTheDownload() throws Exception {
        HomeworkPagerAdapter[] adapter = new HomeworkPagerAdapter[1];
        homeworkTabs(adapter);
        // The homework's file button starts MyCourseFileActivity, which is built from that queued
        // intent.
        row(adapter[0].getFragment(1).getView(), "古诗三首").findViewById(R.id.work_file).performClick();
        MyCourseFileActivity files = Robolectric.buildActivity(MyCourseFileActivity.class, nextStarted()).setup().get();
        RecyclerView list = list(files.getWindow().getDecorView());
        // Three files are listed and the third is locked.
        assertEquals(3, list.getChildCount());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.lock_view).getVisibility());
        list.getChildAt(1).findViewById(R.id.file_root).performClick();
        // The second row shows a dialog instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        list.getChildAt(0).findViewById(R.id.file_root).performClick();
        // Before the file exists locally, the first row leads to FileDownloadActivity.
        assertEquals(FileDownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
        // An empty file at the name FileDownloadActivity.buildFileName gives for the file's URL
        // makes the same row count as downloaded, so the next click opens FileDisplayActivity.
        new File(AppConfig.courseDir, FileDownloadActivity.buildFileName(ServerStandIn.url() + "files/古诗三首.pdf")).createNewFile();
        list.getChildAt(0).findViewById(R.id.file_root).performClick();
        assertEquals(FileDisplayActivity.class.getName(), nextStarted().getComponent().getClassName());
        list.getChildAt(2).findViewById(R.id.file_root).performClick();
        // The locked row starts nothing.
        assertNull(nextStarted());
        files.findViewById(R.id.search_layout).performClick();
        assertEquals(FileSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void answerCardsHandInFirstThroughTheConfirmShowTheirDetailAndAreDeleted() throws Exception {
        assertEquals("ok", login("student", "123456"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Map<Integer, Integer> totals = new HashMap<>();
        // Set up as homeworkTabs does, but with MyHomeworkPagerAdapter and its four pages.
        MyHomeworkPagerAdapter adapter = new MyHomeworkPagerAdapter(host, host.getSupportFragmentManager());
        adapter.setPageCountListener(totals::put);
        pager(host, adapter);
        idleUntil(() -> totals.size() == 4);
        View toAnswer = adapter.getItem(1).getView();
        row(toAnswer, "第一单元小测").findViewById(R.id.work_commit).performClick();
        // The first hand-in asks for confirmation in a dialog that shows after a request; only
        // after confirming is H5Activity started with card 501's page for user 10001.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirmDialog();
        Intent page = nextStarted();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(H5Activity.KEY_URL).startsWith(ServerStandIn.url() + "m/answer/card-501?userId=10001"));
        // The second card's click starts H5Activity straight away, with no confirmation between.
        row(toAnswer, "课堂练习").findViewById(R.id.work_commit).performClick();
        assertTrue(nextStarted().getStringExtra(H5Activity.KEY_URL).contains("m/answer/card-502"));
        // A row on page 2 opens that card's detail page.
        row(adapter.getItem(2).getView(), "期中复习卡").findViewById(R.id.work_detail).performClick();
        assertTrue(nextStarted().getStringExtra(H5Activity.KEY_URL).contains("m/student/answer/detail/card-503/"));

        View closed = adapter.getItem(3).getView();
        // A closed card shows no score; deleting it after the confirm removes the row and card-504
        // from the server data.
        assertEquals("得分：--", text(row(closed, "阅读理解"), R.id.answer_res));
        row(closed, "阅读理解").findViewById(R.id.work_delete).performClick();
        confirmDialog();
        idleUntil(() -> row(closed, "阅读理解") == null);
        assertTrue(!ServerStandIn.data().toString().contains("card-504"));
    }
}
