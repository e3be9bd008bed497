/*
 * Runs the room's chat over RongIMClient. init registers the receive listener and start fetches
 * the IM user from the server, then connect connects and joins the chat room, setting chatRoomId
 * only once the join succeeds. Incoming, attached and sent messages, unread counts and keyboard
 * events are fanned out to the static roomListener and to every listener in the static list. The
 * unread map counts only non-chat-room messages per target. release quits and disconnects, and
 * sets chatRoomId back to null so start can join again.
 */
package com.kk.ronglib.rongyun;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import app.util2.Logger;

import com.kk.opencommon.bean.IMUser;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.http.ApiManager;
import com.kk.opencommon.http.HttpCallback;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The room's chat over RongCloud: joins the room's chat room as the IM user the class room server
 * gives (api/classroom/chatroom), sends group and private texts, and hands what comes in to the
 * open chat views (one room view and any number of listeners), counting unread private messages.
 */
public class RongChatImpl {
    private static final String TAG = "RongChatImpl";
    /**
     * Static, so it is shared by every RongChatImpl and outlives any one instance. It only hears
     * chat room messages for attach and send, but hears every message received.
     */
    private static MessageListener roomListener;
    /**
     * Copy-on-write, so listeners can add or remove themselves while an event is being sent to
     * them without breaking the loop.
     */
    private static final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    private final RongIMClient client = RongIMClient.getInstance();
    /**
     * Maps a target id to its unread count for private messages. A missing entry means 0.
     */
    private final Map<String, Integer> unread = new HashMap<>();
    /**
     * Keyed by prefixId, the same form as imUser.imUserId, so text can find the sender's own
     * profile.
     */
    private final Map<String, KCUser> usersById = new HashMap<>();
    private UserProvider userProvider;
    private IMUser imUser;
    private String chatRoomId;
    private int roomId;

    public static void setRoomListener(MessageListener listener) {
        roomListener = listener;
    }

    public static void addListener(MessageListener listener) {
        // Adding the same listener twice is ignored, so a view that registers again is not called
        // twice per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public void init(Activity activity, int roomId) {
        this.roomId = roomId;
        // Returning true reports the message as handled to RongIMClient. Every message passes
        // through onReceived.
        client.setOnReceiveMessageListener((message, left) -> {
            onReceived(message);
            return true;
        });
        start();
    }

    /**
     * Fetches the IM user, connects and joins the chat room, unless it is joined already.
     */
    public void start() {
        // A non-null chatRoomId means the room is joined, so calling start again does not
        // reconnect.
        if (chatRoomId != null) {
            return;
        }
        ApiManager.getInstance().getImUser(roomId, new HttpCallback<IMUser>() {
            @Override
            public void onSuccess(IMUser user) {
                // A null user ends the flow here, leaving the chat unjoined.
                if (user != null) {
                    imUser = user;
                    connect();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Logger.logWarn(TAG, "getImUser fail " + code + " " + msg);
            }
        });
    }

    private void connect() {
        // Connect and join run one after the other: the join starts only in connect's onSuccess,
        // and any failure is only logged.
        client.connect(imUser.imToken, new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String userId) {
                // The 0 passed here is the count of past messages asked for on joining.
                client.joinChatRoom(imUser.chatRoomId, 0, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        // Set only once the join succeeds, so isActive-style checks and start see
                        // the room as joined only from here on.
                        chatRoomId = imUser.chatRoomId;
                        if (roomListener != null) {
                            roomListener.onRoomJoined(chatRoomId);
                        }
                        for (MessageListener l : listeners) {
                            l.onRoomJoined(chatRoomId);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        Logger.logWarn(TAG, "joinChatRoom " + e);
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                Logger.logWarn(TAG, "connect " + e);
            }
        });
    }

    public void setUserProvider(UserProvider provider) {
        this.userProvider = provider;
        // Rebuilds the id lookup straight away so the new provider's users are used for the next
        // text.
        syncUsers();
    }

    public KCUser getCurrentUser() {
        return userProvider == null ? null : userProvider.getCurrentUser();
    }

    public List<KCUser> getUserList() {
        return userProvider == null ? null : userProvider.getUserList();
    }

    /**
     * Rereads the room's users, whose names and portraits the messages show.
     */
    public void syncUsers() {
        List<KCUser> users = getUserList();
        if (users != null) {
            // Cleared only when a list comes back, so a null list from the provider keeps the old
            // map.
            usersById.clear();
            for (KCUser user : users) {
                usersById.put(prefixId(user.userId), user);
            }
        }
    }

    /**
     * The IM user id of a room user.
     */
    public String prefixId(int userId) {
        String env = imUser == null ? null : imUser.env;
        // With env "dev" user 42 becomes "dev_42"; with no IM user yet, or an empty env, it is
        // just "42". Ids built before imUser arrives therefore lack the prefix.
        return TextUtils.isEmpty(env) ? String.valueOf(userId) : env + "_" + userId;
    }

    public void sendGroupText(String text) {
        send(Message.obtain(chatRoomId, Conversation.ConversationType.CHATROOM, text(text)));
    }

    public void sendPrivateText(String targetId, String text) {
        send(Message.obtain(targetId, Conversation.ConversationType.PRIVATE, text(text)));
    }

    /** A text carrying the sender's name, portrait and identity, as the chat list shows them. */
    private TextMessage text(String text) {
        TextMessage message = TextMessage.obtain(text);
        // Looks the sender up by the IM id, so the room user's nickname and portrait appear when
        // the user list has them.
        KCUser me = imUser == null ? null : usersById.get(imUser.imUserId);
        // Falls back to the bare IM id as the name when the user is not in the list, and to an
        // empty name before any IM user is known.
        String name = me != null ? me.nickname : (imUser == null ? "" : imUser.imUserId);
        Uri portrait = me != null && !TextUtils.isEmpty(me.portrait) ? Uri.parse(me.portrait) : null;
        message.setUserInfo(new UserInfo(imUser == null ? null : imUser.imUserId, name, portrait));
        // The extra is a small JSON object; identity defaults to 1 when the sender is not in the
        // user list.
        message.setExtra("{\"identity\":" + (me == null ? 1 : me.identity) + "}");
        return message;
    }

    private void send(Message message) {
        // Every callback is routed to the listeners, and in both outcomes the message is handed to
        // sent.
        client.sendMessage(message, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                // The room view only hears about chat room messages here, while listeners hear
                // about private ones too.
                if (roomListener != null && m.getConversationType() == Conversation.ConversationType.CHATROOM) {
                    roomListener.onMessageAttached(m);
                }
                for (MessageListener l : listeners) {
                    l.onMessageAttached(m);
                }
            }

            @Override
            public void onSuccess(Message m) {
                sent(m);
            }

            // A failed send also goes through sent, so views clear the pending state and can read
            // the failure from the message itself.
            @Override
            public void onError(Message m, RongIMClient.ErrorCode e) {
                Logger.logWarn(TAG, "send " + e);
                sent(m);
            }
        });
    }

    private void sent(Message m) {
        if (roomListener != null && m.getConversationType() == Conversation.ConversationType.CHATROOM) {
            roomListener.onMessageSent(m);
        }
        for (MessageListener l : listeners) {
            l.onMessageSent(m);
        }
    }

    private void onReceived(Message message) {
        // Chat room messages go to roomListener and the listeners. Any other conversation type
        // also raises that target's unread count.
        boolean room = message.getConversationType() == Conversation.ConversationType.CHATROOM;
        if (room && roomListener != null) {
            roomListener.onMessageReceived(message);
        }
        for (MessageListener l : listeners) {
            l.onMessageReceived(message);
        }
        if (!room) {
            String target = message.getTargetId();
            // The first private message from target "dev_7" sets its count to 1, and the next sets
            // it to 2.
            int count = unread.containsKey(target) ? unread.get(target) + 1 : 1;
            unread.put(target, count);
            notifyUnread(target, count);
        }
    }

    /**
     * The user read the conversation with targetId.
     */
    public void clearUnread(String targetId) {
        // Clears both the local count and the SDK's unread status for the PRIVATE conversation,
        // then reports 0 for this target.
        unread.remove(targetId);
        client.clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId);
        notifyUnread(targetId, 0);
    }

    private void notifyUnread(String targetId, int count) {
        // The total is recomputed from the whole map on each change, so it always equals the sum
        // of the per-target counts.
        int total = 0;
        for (int n : unread.values()) {
            total += n;
        }
        if (roomListener != null) {
            roomListener.onUnreadChanged(targetId, count);
            roomListener.onTotalUnreadChanged(total);
        }
        for (MessageListener l : listeners) {
            l.onUnreadChanged(targetId, count);
            l.onTotalUnreadChanged(total);
        }
    }

    /**
     * The soft keyboard was shown or hidden, with its height.
     */
    public void send(boolean shown, int height) {
        if (roomListener != null) {
            roomListener.onPanelChanged(shown, height);
        }
        for (MessageListener l : listeners) {
            l.onPanelChanged(shown, height);
        }
        if (!shown) {
            keyboardHidden();
        }
    }

    /**
     * Turning the screen closes the keyboard: the chat views hear it.
     */
    public void applyPortrait() {
        // Both orientations do the same thing: they tell the views the keyboard is hidden.
        keyboardHidden();
    }

    public void applyLandscape() {
        keyboardHidden();
    }

    private void keyboardHidden() {
        if (roomListener != null) {
            roomListener.onKeyboardHidden();
        }
        for (MessageListener l : listeners) {
            l.onKeyboardHidden();
        }
    }

    public void release() {
        // The receive listener is removed first so no messages arrive while leaving.
        client.setOnReceiveMessageListener(null);
        if (chatRoomId != null) {
            client.quitChatRoom(chatRoomId, null);
        }
        client.disconnect();
        // Reset so a later start fetches the user and joins again.
        chatRoomId = null;
    }

    public interface UserProvider {
        KCUser getCurrentUser();

        List<KCUser> getUserList();
    }

    /**
     * onKeyboardHidden and onPanelChanged have empty defaults, so a listener only needs to
     * override them when it uses the keyboard.
     */
    public interface MessageListener {
        void onRoomJoined(String roomId);

        boolean onMessageReceived(Message message);

        void onMessageAttached(Message message);

        void onMessageSent(Message message);

        void onUnreadChanged(String targetId, int count);

        void onTotalUnreadChanged(int count);

        default void onKeyboardHidden() {
        }

        default void onPanelChanged(boolean shown, int panelHeight) {
        }
    }
}
