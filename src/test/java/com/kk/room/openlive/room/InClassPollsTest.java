/*
 * Drives the teacher's in-class actions through a student's entered phone room. Each teacher
 * action is faked as a page event with RoomTest.page. The test then checks the native view that
 * event opens and the JavaScript call the room evaluates back into the web view. Room entry comes
 * from an InClassTest instance, whose fields supply the room and web view. script reads only the
 * latest evaluated call, so each assertion on it must come right after the click that caused it.
 */
package com.kk.room.openlive.room;

import static com.kk.room.openlive.room.RoomTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.util2.UserSession;

import com.bratera.eiduo.dfkt.R;
import com.google.gson.JsonObject;
import com.kk.opencommon.widget.RollView2;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import server.ServerStandIn;

/** The teacher's gifts, polls, roll call and answer cards, from an entered phone room (the room of InClassTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class InClassPollsTest {
    final InClassTest in = new InClassTest();
    LiveActivity room;

    @BeforeClass
    public static void startServer() {
        RoomTest.startServer();
    }

    @Before
    public void enterRoom() throws Exception {
        in.enterRoom();
        room = in.room;
    }

    /**
     * Only the latest call is kept, so an earlier one is lost as soon as another script runs.
     */
    private String script() {
        return shadowOf(in.webView).getLastEvaluatedJavascript();
    }

    /** The shown view on the screen whose text is the given one, or null. */
    private static TextView shown(View view, String text) {
        // Searches depth-first, checking a view before its children, and returns the first match.
        // isShown needs this view and every ancestor to be visible, so a hidden panel with the
        // same text is skipped. contentEquals compares characters, so styled text matches as well.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Starts at the room window's decor view, the root of its view tree.
     */
    private TextView shown(String text) {
        return shown(room.getWindow().getDecorView(), text);
    }

    @Test
    public void starsAndFlowersShowTheGiftPanelAndAFlowerGoesToTheTeacherWithAPoint() throws Exception {
        // A star event for two stars; the panel text must equal op_gift_star formatted with the
        // same name and count.
        page(in.webView, "star", "{\"toUserId\":10002,\"nickname\":\"小红\",\"count\":2}");
        TextView gift = shown(room.getString(R.string.op_gift_star, "小红", 2));
        assertTrue(gift != null);
        // Advancing the main looper 3 seconds runs the panel's delayed hide, after which it is
        // GONE.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, gift.getVisibility());
        page(in.webView, "addFlower", "{\"userId\":10002,\"nickname\":\"小红\",\"count\":1}");
        assertTrue(shown(room.getString(R.string.op_gift_flower, "小红", 1)) != null);

        // Reads the teacher's score from live server state before the click, so the check holds
        // whatever earlier tests left there. A missing key counts as 0: absent gives before 0, and
        // the wait ends at 1.
        JsonObject points = ServerStandIn.data().getAsJsonObject("points");
        int before = points.has("20001") ? points.get("20001").getAsInt() : 0;
        room.findViewById(R.id.flower).performClick();
        // The flower goes to the teacher's user id 20001 from the user list.
        assertEquals("javascript:window.WBSDK.sendFlowerToTeacher(20001)", script());
        // The point arrives through the server later, so the test polls instead of asserting at
        // once.
        RoomTest.idleUntil(() -> points.has("20001") && points.get("20001").getAsInt() == before + 1);
    }

    @Test
    public void theUnderstoodPollPostsYesOrNoOnceAndClosesWhenTheTeacherEndsIt() throws Exception {
        // For a duration of 30 the prompt is formatted with 29, one below the given seconds.
        page(in.webView, "understand", "{\"status\":1,\"duration\":30}");
        View pop = room.getWindow().getDecorView();
        assertTrue(shown(room.getString(R.string.op_teacher_confirm_know, 29)) != null);
        // Taken before the click, because the popup is removed afterwards and the view could no
        // longer be found.
        View know = pop.findViewById(R.id.real_know);
        // Not understood posts 0. The yes button is then disabled, a success toast shows and the
        // popup leaves the window.
        pop.findViewById(R.id.real_unknow).performClick();
        assertEquals("javascript:window.WBSDK.postUnderstand(0)", script());
        assertFalse(know.isEnabled());
        assertEquals(room.getString(R.string.op_feedback_success), ShadowToast.getTextOfLatestToast());
        assertNull(pop.findViewById(R.id.real_know));

        // A new poll opens a fresh popup, where understood posts 1.
        page(in.webView, "understand", "{\"status\":1,\"duration\":30}");
        pop.findViewById(R.id.real_know).performClick();
        assertEquals("javascript:window.WBSDK.postUnderstand(1)", script());
        page(in.webView, "understand", "{\"status\":1,\"duration\":30}");
        // A poll that is opened and then ended by status 0 without an answer is removed too.
        page(in.webView, "understand", "{\"status\":0}");
        assertNull(pop.findViewById(R.id.real_know));
    }

    @Test
    public void aRollCallShowsTheRollWithItsMusicAndRollingTellsThePage() throws Exception {
        MediaPlayer[] music = new MediaPlayer[1];
        // The listener hands over each MediaPlayer the shadow creates, so the test can reach the
        // room's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music[0] = player);
        Uri bgm = Uri.parse("android.resource://" + room.getPackageName() + "/" + R.raw.op_roll_bgm);
        // ShadowMediaPlayer needs media info for each data source it loads. This registers the
        // roll music as 60000 ms long and prepared without delay, so playing it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(room, bgm), new ShadowMediaPlayer.MediaInfo(60000, 0));
        page(in.webView, "rollcall", "{\"status\":1,\"duration\":10}");
        assertTrue(music[0].isPlaying());
        RollView2 roll = room.getWindow().getDecorView().findViewById(R.id.roll_view);
        // The animator is private, so reflection reads it; the 10 second duration becomes 10000
        // ms.
        Field animator = RollView2.class.getDeclaredField("animator");
        animator.setAccessible(true);
        assertEquals(10000, ((ValueAnimator) animator.get(roll)).getDuration());
        // Rolling posts to the page and closes the roll view; a roll call the teacher ends with
        // status 0 also leaves no roll view.
        roll.performClick();
        assertEquals("javascript:window.WBSDK.postRollcall()", script());
        assertNull(room.getWindow().getDecorView().findViewById(R.id.roll_view));

        page(in.webView, "rollcall", "{\"status\":1,\"duration\":10}");
        page(in.webView, "rollcall", "{\"status\":0}");
        assertNull(room.getWindow().getDecorView().findViewById(R.id.roll_view));
    }

    @Test
    public void anAnswerCardPostsThePickedOptionsAndTheResultShows() throws Exception {
        View screen = room.getWindow().getDecorView();
        // qt 1 with optionNum 4 gives the multiple-choice card, with one option view per option.
        page(in.webView, "question", "{\"status\":1,\"optionNum\":4,\"qt\":1,\"answers\":[0,2]}");
        View card = shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup options = card.findViewById(R.id.answer_recy);
        assertEquals(room.getString(R.string.kk_multiple_option), ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals(4, options.getChildCount());
        // Picked as 2 then 0, but posted as [0,2], in ascending order.
        options.getChildAt(2).performClick();
        options.getChildAt(0).performClick();
        card.findViewById(R.id.commit).performClick();
        assertEquals("javascript:window.WBSDK.postAnwser('[0,2]')", script());
        // A reply of -2 from the page shows the toast checked next.
        page(in.webView, "questionRespones", "-2");
        assertEquals("请勿重复提交答案", ShadowToast.getTextOfLatestToast());

        // Both lists hold options 0 and 2 in different orders, and the result still reads as
        // correct. The answer shows as letters: 0 as A and 2 as C.
        page(in.webView, "anwserLists", "{\"total\":40,\"answer\":[2,0],\"position\":10,\"answers\":[0,2],\"duration\":12500}");
        assertEquals("恭喜！回答正确", ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("AC", ((TextView) screen.findViewById(R.id.tv_my_answer)).getText().toString());
        screen.findViewById(R.id.tv_i_know).performClick();

        // qt 2 is a true-or-false card with its own buttons instead of an option list; the wrong
        // button posts option 0.
        page(in.webView, "question", "{\"status\":1,\"qt\":2,\"answers\":[1]}");
        card = shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(room.getString(R.string.op_judge_question), ((TextView) card.findViewById(R.id.title)).getText().toString());
        card.findViewById(R.id.option_wrong).performClick();
        card.findViewById(R.id.commit).performClick();
        assertEquals("javascript:window.WBSDK.postAnwser('[0]')", script());
    }

    @Test
    public void aSubjectiveQuestionOpensItsUploadPageWithTheCountdown() throws Exception {
        View screen = room.getWindow().getDecorView();
        // qt 3 opens the subjective upload page. 50 ms of idle lets its delayed setup run, and the
        // countdown then shows 00:59.
        page(in.webView, "question", "{\"status\":1,\"qt\":3,\"answers\":[0]}");
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // The countdown and the buttons sit in the parent of web_area.
        View pop = (View) screen.findViewById(R.id.web_area).getParent();
        assertEquals("00:59", ((TextView) pop.findViewById(R.id.tv_time)).getText().toString());
        pop.findViewById(R.id.tv_choose_pic).performClick();
        String upload = shadowOf((WebView) pop.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(ServerStandIn.url() + "upload.html?client=android&mode=production&roomId=1&userId=10001&token="
                + UserSession.getInstance().getUserToken(), upload);
        assertEquals(200, ((HttpURLConnection) new URL(upload).openConnection()).getResponseCode());
        // A result list draws no result panel for a subjective question.
        page(in.webView, "anwserLists", "{\"total\":40,\"answer\":[0],\"answers\":[0]}");
        assertNull(screen.findViewById(R.id.tv_status));
        // Cannot answer posts '-1' as a plain string rather than a list, then closes the page.
        pop.findViewById(R.id.tv_cant_answer).performClick();
        assertEquals("javascript:window.WBSDK.postAnwser('-1')", script());
        assertNull(screen.findViewById(R.id.tv_cant_answer));
    }

    @Test
    public void aDeniedCameraAnswersTheUploadPagesFileInput() throws Exception {
        page(in.webView, "question", "{\"status\":1,\"qt\":3,\"answers\":[0]}");
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        View pop = (View) room.getWindow().getDecorView().findViewById(R.id.web_area).getParent();
        pop.findViewById(R.id.tv_choose_pic).performClick();
        WebView upload = pop.findViewById(R.id.webview);
        boolean[] answered = {false};
        // The callback records whether the file input was answered with null.
        shadowOf(upload).getWebChromeClient().onShowFileChooser(upload, files -> answered[0] = files == null, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
        // Denies the camera permission that the first item asks for; the chooser callback must
        // still receive its null answer.
        com.bratera.MainScreenTest.answerPermissions(room, false);
        assertTrue(answered[0]);
    }
}
