/*
 * Stand-in for the RongCloud IM client, which no reachable registry serves: an in-process
 * replacement of the parts the app calls. All connected clients of this process share one server:
 * a chat room message reaches every other member of the room, a private message its target, and
 * each client keeps its private conversations with their latest message and unread count.
 * A token is "<userId>:<secret>", as the class room server stand-in issues them.
 */
package io.rong.imlib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIMClient {
    /** Registered message types by their object name. */
    static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    static String appKey;

    private static final List<RongIMClient> connected = new ArrayList<>();
    private static final RongIMClient instance = new RongIMClient();
    private static int nextMessageId;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> chatRooms = new HashSet<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private String userId;
    private OnReceiveMessageListener receiveListener;

    public enum ErrorCode { RC_CONN_TOKEN_INCORRECT, NOT_IN_CHATROOM, RC_NET_CHANNEL_INVALID }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode e);
    }

    public interface SendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, ErrorCode e);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public static void init(Application application, String key, boolean enablePush) {
        // Only the key is kept; enablePush is ignored here, so no push service starts.
        appKey = key;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
        messageTypes.put(tag.value(), type);
    }

    /** The app's client; other clients (other users of this process) are made with the constructor. */
    public static RongIMClient getInstance() {
        return instance;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void connect(String token, ResultCallback<String> callback) {
        int colon = token == null ? -1 : token.indexOf(':');
        if (colon <= 0 || appKey == null) {
            handler.post(() -> callback.onError(ErrorCode.RC_CONN_TOKEN_INCORRECT));
            return;
        }
        userId = token.substring(0, colon);
        synchronized (connected) {
            if (!connected.contains(this)) {
                connected.add(this);
            }
        }
        handler.post(() -> callback.onSuccess(userId));
    }

    public void disconnect() {
        synchronized (connected) {
            connected.remove(this);
        }
        chatRooms.clear();
        userId = null;
    }

    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        if (userId == null) {
            handler.post(() -> callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID));
            return;
        }
        // defMessageCount is ignored: no earlier room messages arrive on joining, while RongCloud
        // pulls up to that many recent ones.
        chatRooms.add(chatRoomId);
        handler.post(callback::onSuccess);
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        chatRooms.remove(chatRoomId);
        if (callback != null) {
            handler.post(callback::onSuccess);
        }
    }

    /** Sends as this client: attached at once, delivered and answered on the main thread. */
    public void sendMessage(Message message, String pushContent, String pushData, SendMessageCallback callback) {
        boolean room = message.getConversationType() == Conversation.ConversationType.CHATROOM;
        if (userId == null || (room && !chatRooms.contains(message.getTargetId()))) {
            message.setSentStatus(Message.SentStatus.FAILED);
            handler.post(() -> callback.onError(message, ErrorCode.NOT_IN_CHATROOM));
            return;
        }
        message.sent(userId, ++nextMessageId, System.currentTimeMillis());
        if (!room) {
            conversation(message.getTargetId()).setLatestMessage(message.getContent());
        }
        callback.onAttached(message);
        List<RongIMClient> receivers = new ArrayList<>();
        synchronized (connected) {
            for (RongIMClient client : connected) {
                boolean member = room ? client.chatRooms.contains(message.getTargetId())
                        : message.getTargetId().equals(client.userId);
                if (client != this && member) {
                    receivers.add(client);
                }
            }
        }
        handler.post(() -> {
            message.setSentStatus(Message.SentStatus.SENT);
            callback.onSuccess(message);
            for (RongIMClient client : receivers) {
                client.receive(message.received(room ? message.getTargetId() : userId));
            }
        });
    }

    private void receive(Message message) {
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            Conversation conversation = conversation(message.getTargetId());
            conversation.setLatestMessage(message.getContent());
            conversation.setSentTime(message.getSentTime());
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        if (receiveListener != null) {
            // left is always 0 here because each message is delivered alone; RongCloud passes the
            // number of messages still to come in the batch.
            receiveListener.onReceived(message, 0);
        }
    }

    private Conversation conversation(String targetId) {
        Conversation conversation = conversations.get(targetId);
        if (conversation == null) {
            conversation = Conversation.obtain(Conversation.ConversationType.PRIVATE, targetId, null);
            conversations.put(targetId, conversation);
        }
        return conversation;
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            for (Conversation.ConversationType type : types) {
                if (conversation.getConversationType() == type) {
                    list.add(conversation);
                }
            }
        }
        handler.post(() -> callback.onSuccess(list));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        if (!TextUtils.isEmpty(targetId) && conversations.containsKey(targetId)) {
            conversations.get(targetId).setUnreadMessageCount(0);
        }
    }
}
