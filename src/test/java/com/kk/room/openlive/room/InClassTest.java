/*
 * Enters a phone room as student 10001 and checks what in-class events do to it. Agora engine
 * callbacks add and remove video slots. Page events from the web view change stage, microphone,
 * hand and chat state, and native clicks answer through JavaScript into the page. enterRoom fills
 * the room, webView, presenter and engine fields that these tests, InClassPollsTest and
 * PrivateChatTest read, so it must run first. classmate and send let a second IM client in the
 * same process exchange messages with the room's chat.
 */
package com.kk.room.openlive.room;

import static com.kk.room.openlive.room.RoomTest.enterPhoneRoom;
import static com.kk.room.openlive.room.RoomTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.rtc.AgoraRtcEngine;

import com.bratera.eiduo.dfkt.R;

import com.kk.ronglib.rongyun.AskTeacherPop;

import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What happens in class, from an entered phone room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class InClassTest {
    /**
     * One teacher with identity 2 and two students with identity 1. User 10001 is the logged-in
     * student; 10002 is the classmate whose client these tests run.
     */
    static final String USERS = "[{\"userId\":20001,\"nickname\":\"李老师\",\"identity\":2},"
            + "{\"userId\":10001,\"nickname\":\"小明\",\"identity\":1},{\"userId\":10002,\"nickname\":\"小红\",\"identity\":1}]";
    LiveActivity room;
    WebView webView;
    RoomController<?> presenter;
    RtcEngine engine;

    @BeforeClass
    public static void startServer() {
        RoomTest.startServer();
    }

    @Before
    public void enterRoom() throws Exception {
        // Logs in first, so the room is entered with that account's session.
        RoomTest.login("student");
        room = enterPhoneRoom().get();
        webView = room.findViewById(R.id.webview);
        // The room status and member list are pushed before each test, so names for video slots
        // and chats are known before anyone joins. The list is wrapped in single quotes, while the
        // other events pass bare JSON.
        page(webView, "roomStats", "{\"status\":1}");
        page(webView, "userList", "'" + USERS + "'");
        // presenter is private in LiveActivity, so reflection reads it. The Agora engine is then
        // unwrapped from the app's wrapper, so tests can call its event handler as the SDK would.
        Field field = LiveActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        presenter = (RoomController<?>) field.get(room);
        engine = ((AgoraRtcEngine) presenter.getRtcEngine()).getRtcEngine();
    }

    /**
     * Runs every task queued on the main looper, including posts made by engine callbacks.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String slotName(ViewGroup slots, int index) {
        return ((TextView) slots.getChildAt(index).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void remoteVideosGetSlotsTeacherFirstAndAScreenShareFillsThePage() {
        // The container already holds one slot before anyone joins.
        ViewGroup slots = room.findViewById(R.id.vert_surface_contain);
        engine.eventHandler().onUserJoined(10002, 0);
        // The teacher joins after the classmate but still takes slot 0, while the classmate ends
        // up in slot 2.
        engine.eventHandler().onUserJoined(20001, 0);
        idle();
        assertEquals(3, slots.getChildCount());
        assertEquals("李老师", slotName(slots, 0));
        assertEquals("小红", slotName(slots, 2));

        // The user leaving removes that slot, taking the count from 3 down to 2.
        engine.eventHandler().onUserOffline(10002, 0);
        idle();
        assertEquals(2, slots.getChildCount());

        ViewGroup page = room.findViewById(R.id.web_contain);
        // MAIN_UID is the screen share. Its SurfaceView is appended over the page and painting
        // stays disabled until it leaves; then only the page's own child remains.
        engine.eventHandler().onUserJoined(AgoraRtcEngine.MAIN_UID, 0);
        idle();
        assertTrue(page.getChildAt(page.getChildCount() - 1) instanceof SurfaceView);
        assertFalse(room.findViewById(R.id.paint_icon).isEnabled());
        engine.eventHandler().onUserOffline(AgoraRtcEngine.MAIN_UID, 0);
        idle();
        assertTrue(room.findViewById(R.id.paint_icon).isEnabled());
        assertEquals(1, page.getChildCount());
    }
    @Test
    public void onStageTheOwnPreviewAndMicComeOnAndTheCameraTurnsFromItsDialog() throws Exception {
        ViewGroup slots = room.findViewById(R.id.vert_surface_contain);
        // Both liveUp and stage for the student's own id put them on stage; 200 ms of idle lets
        // the delayed preview start.
        page(webView, "liveUp", "{\"userId\":10001}");
        page(webView, "stage", "{\"userId\":10001,\"status\":1}");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(presenter.isLocalHost());
        // The own preview adds a second slot next to the existing one, and the hand button hides
        // while on stage.
        assertEquals(2, slots.getChildCount());
        assertEquals(View.GONE, room.findViewById(R.id.hand_view).getVisibility());
        assertTrue("camera starts paused", presenter.getRtcEngine().isPreviewing());

        ((ViewGroup) slots.getChildAt(1)).getChildAt(0).performClick();
        // Clicking the slot's first child opened this popup; its button reads op_show_video and
        // turns the preview off when clicked.
        PopupWindow dialog = shadowOf(room.getApplication()).getLatestPopupWindow();
        TextView change = dialog.getContentView().findViewById(R.id.tv_change);
        assertEquals(room.getString(R.string.op_show_video), change.getText().toString());
        change.performClick();
        assertFalse(presenter.getRtcEngine().isPreviewing());

        View muteIcon = slots.getChildAt(1).findViewById(R.id.im_audio_muted);
        // Being listed in micList mutes the local audio and shows the mute icon on the own slot.
        page(webView, "micList", "[{\"userId\":10001}]");
        assertTrue(presenter.getRtcEngine().isLocalAudioMuted());
        assertEquals(View.VISIBLE, muteIcon.getVisibility());
        // An audioMute event for the own user with muted true hides that icon again.
        page(webView, "audioMute", "{\"userId\":10001,\"muted\":true}");
        assertEquals(View.GONE, muteIcon.getVisibility());

        // Leaving the stage drops the own slot, back to 1, and shows the hand button again.
        page(webView, "liveDown", "{\"userId\":10001}");
        page(webView, "stage", "{\"userId\":10001,\"status\":0}");
        assertFalse(presenter.isLocalHost());
        assertEquals(1, slots.getChildCount());
        assertEquals(View.VISIBLE, room.findViewById(R.id.hand_view).getVisibility());
    }
    @Test
    public void theHandGoesUpOnceClassBeganAndDownAgain() throws Exception {
        View hand = room.findViewById(R.id.hand_view);
        // Before a lesson has begun, raising the hand only shows a tip toast.
        hand.performClick();
        assertEquals(room.getString(R.string.op_handup_tip), ShadowToast.getTextOfLatestToast());
        page(webView, "lesson", "{\"status\":1}");
        hand.performClick();
        // The first argument is 1 to raise the hand. The page's handUp event for this user marks
        // the hand as up, so the next click lowers it with 0.
        assertEquals("javascript:window.WBSDK.handUp(1,1)", shadowOf(webView).getLastEvaluatedJavascript());
        page(webView, "handUp", "{\"userId\":10001,\"nickname\":\"小明\"}");
        hand.performClick();
        assertEquals("javascript:window.WBSDK.handUp(0,1)", shadowOf(webView).getLastEvaluatedJavascript());
    }
    /** A classmate's IM client in the same process, joined to the room's chat room. */
    static RongIMClient classmate(List<Message> received) throws Exception {
        // Errors from connect and join are ignored; tests notice a failure only through the
        // received list staying short.
        RongIMClient client = new RongIMClient();
        // Each incoming message is appended to the caller's list.
        client.setOnReceiveMessageListener((message, left) -> received.add(message));
        client.connect("kk_10002:secret", new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String id) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        client.joinChatRoom("room_1", 0, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        return client;
    }

    /**
     * The message always carries the classmate's user info and an identity 1 extra, whichever
     * client sends it; PrivateChatTest sends the teacher's reply through this too. Send callbacks
     * are empty, so a failed send shows only as a later assertion failure.
     */
    static void send(RongIMClient client, String target, Conversation.ConversationType type, String text) {
        TextMessage content = TextMessage.obtain(text);
        content.setUserInfo(new UserInfo("kk_10002", "小红", null));
        content.setExtra("{\"identity\":1}");
        client.sendMessage(Message.obtain(target, type, content), null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode e) {
            }
        });
    }

    @Test
    public void groupChatIsSentAndShownTurnedOffByThePageAndPrivateMessagesCountUnread() throws Exception {
        AskTeacherPop chat = presenter.getView().getChatRoom();
        // The room's chat must be active before anything is sent, so the test polls for it.
        RoomTest.idleUntil(chat::isActive);
        List<Message> received = new ArrayList<>();
        RongIMClient classmate = classmate(received);
        RecyclerView list = room.findViewById(R.id.recycler_view);
        EditText input = room.findViewById(R.id.rc_edit_text);
        input.setText("老师好");
        // The IME send action sends the text, which becomes the first list item and reaches the
        // classmate.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("老师好", ((TextMessage) received.get(0).getContent()).getContent());

        // A chat-room message from the classmate adds a second item.
        send(classmate, "room_1", Conversation.ConversationType.CHATROOM, "你好");
        idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // Status 0 with toUserId -1 turns chat off for everyone: the input is disabled and a third
        // item joins the list. Status 1 enables the input again.
        page(webView, "chat", "{\"status\":0,\"toUserId\":-1}");
        assertFalse(input.isEnabled());
        assertEquals(3, list.getAdapter().getItemCount());
        page(webView, "chat", "{\"status\":1,\"toUserId\":-1}");
        assertTrue(input.isEnabled());

        TextView unread = room.findViewById(R.id.op_unread);
        // A private message to kk_10001 leaves the group list alone and raises the unread badge to
        // 1.
        send(classmate, "kk_10001", Conversation.ConversationType.PRIVATE, "一起做题吧");
        idle();
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());
        // Disconnects so the classmate client does not stay connected into the next test.
        classmate.disconnect();
    }
    @Test
    public void askingTheTeacherGoesToThePageAndPlusOneAsksAgain() throws Exception {
        // Ask mode sends through the page instead of IM, as sendQuestionChatMessage with the typed
        // text.
        room.findViewById(R.id.op_ask).performClick();
        EditText input = room.findViewById(R.id.rc_edit_text);
        input.setText("分母是什么？");
        room.findViewById(R.id.op_send).performClick();
        assertEquals("javascript:window.WBSDK.sendQuestionChatMessage('分母是什么？')", shadowOf(webView).getLastEvaluatedJavascript());

        page(webView, "askingQuestion", "{\"sid\":\"q1\",\"question\":\"什么是分数？\",\"userId\":10002,\"nickname\":\"小红\",\"identity\":1}");
        // askingAgain names question q1 by its sid and comes from another user, which gives its
        // item a count of +1.
        page(webView, "askingAgain", "{\"sid\":\"q1\",\"userId\":10003}");
        RecyclerView list = room.findViewById(R.id.recycler_view);
        // Robolectric does not lay out a RecyclerView by itself, so a fixed measure and layout
        // make it bind its item views before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View item = list.getChildAt(list.getChildCount() - 1);
        assertEquals("+1", ((TextView) item.findViewById(R.id.tv_ask_count)).getText().toString());
        // The plus button asks the same question again by its sid.
        item.findViewById(R.id.tv_plus).performClick();
        assertEquals("javascript:window.WBSDK.sendAgainQuestionMessage('q1')", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
