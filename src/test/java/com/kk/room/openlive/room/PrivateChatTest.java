/*
 * Checks that a student's private chat reaches the teacher by two routes: the member list and the
 * card on the teacher's video slot. A teacher IM client runs in the same process, collects what it
 * receives and replies through InClassTest.send. Several chat panels reuse the same view ids, so
 * last picks the one from the panel opened most recently.
 */
package com.kk.room.openlive.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bratera.eiduo.dfkt.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Private chat from an entered phone room (the room of InClassTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PrivateChatTest {
    /**
     * Setup is borrowed from InClassTest; its enterRoom is called inside the test, not before it.
     */
    final InClassTest in = new InClassTest();

    @BeforeClass
    public static void startServer() {
        RoomTest.startServer();
    }

    /** Types the text into the chat that is open last and sends it. */
    private void type(String text) {
        // Searches all of android.R.id.content, where each chat panel adds its own input.
        ViewGroup content = in.room.findViewById(android.R.id.content);
        EditText input = (EditText) last(content, R.id.rc_edit_text);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Visits a parent before its children, and every later match replaces the earlier one. So the
     * match latest in child order wins, which belongs to the view added last.
     */
    private static View last(View view, int id) {
        View found = view.getId() == id ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = last(((ViewGroup) view).getChildAt(i), id);
            found = child != null ? child : found;
        }
        return found;
    }

    @Test
    public void theMemberListAndTheTeachersCardOpenAChatWhoseTextsReachTheTeacher() throws Exception {
        in.enterRoom();
        // The chat must be active before the teacher's client connects and anything is sent.
        RoomTest.idleUntil(in.presenter.getView().getChatRoom()::isActive);
        List<Message> received = new ArrayList<>();
        RongIMClient teacher = new RongIMClient();
        teacher.setOnReceiveMessageListener((message, left) -> received.add(message));
        // The teacher's IM client; connect errors are ignored.
        teacher.connect("kk_20001:secret", new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String id) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        in.room.findViewById(R.id.op_private).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The member list is the latest recycler_view. Laying it out by hand makes it create item
        // views, and its first item opens the chat with the teacher.
        RecyclerView members = (RecyclerView) last(in.room.findViewById(android.R.id.content), R.id.recycler_view);
        members.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        members.layout(0, 0, 1000, 2000);
        members.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type("老师，这题怎么做？");
        // The teacher gets exactly one private message, sent from kk_10001.
        assertEquals(1, received.size());
        assertEquals(Conversation.ConversationType.PRIVATE, received.get(0).getConversationType());
        assertEquals("kk_10001", received.get(0).getSenderUserId());
        assertEquals("老师，这题怎么做？", ((TextMessage) received.get(0).getContent()).getContent());
        InClassTest.send(teacher, "kk_10001", Conversation.ConversationType.PRIVATE, "看第三步");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView chat = (RecyclerView) last(in.room.findViewById(android.R.id.content), R.id.recycler_view);
        // The open chat now lists the sent text and the reply.
        assertEquals("the sent text and the reply", 2, chat.getAdapter().getItemCount());

        in.engine.eventHandler().onUserJoined(20001, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The teacher's video slot comes first; its card offers a private chat.
        ViewGroup slots = in.room.findViewById(R.id.vert_surface_contain);
        ((ViewGroup) slots.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_private_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type("谢谢老师");
        // The second text reaches the same teacher client, which now holds two messages.
        assertEquals(2, received.size());
        assertEquals("谢谢老师", ((TextMessage) received.get(1).getContent()).getContent());
        teacher.disconnect();
    }
}
