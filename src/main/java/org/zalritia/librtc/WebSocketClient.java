/*
 * Keeps one signaling WebSocket per room for a WebRTC client. It turns publish, subscribe, ICE and
 * mute requests into JSON messages, and turns incoming JSON into callbacks on an
 * Observers.RoomListener. Every public request and every incoming message is posted to a single
 * HandlerThread, so sends, parsing and the shared socket, streams, state and authFailed fields are
 * handled one task at a time in posting order. connect must come before any send: connectInternal
 * builds the URL and a new WebSocketChannel, and until then socket is null and outgoing messages
 * are silently dropped. Each incoming publishers list is diffed against the previous snapshot in
 * streams to report added, removed and mute-changed remote streams.
 */
package org.zalritia.librtc;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import go.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Serves as the SignalingEvents sink for every WebSocketChannel it creates, so channel open,
 * message, close and error callbacks all come back to this object.
 */
@NBSInstrumented
public class WebSocketClient implements WebSocketChannel.SignalingEvents {

    private static final String TAG = "WSRTCClient";
    private static final String EVENT_JOIN = "join";
    private static final String EVENT_MESSAGE = "message";
    private static final String EVENT_LEAVE = "leave";

    /**
     * Worker thread whose looper backs handler; it is started in the constructor, so the handler
     * != null guards below pass once construction finishes.
     */
    private HandlerThread workerThread;
    private Handler handler;
    /**
     * Host of the latest connect call, compared ignoring case to decide whether the old socket
     * must be released before reconnecting.
     */
    private String host;
    /**
     * Session id taken from the server's join message.
     */
    private String sessionId;
    private String authToken;
    private Observers.RoomListener listener;
    private WebSocketChannel socket;

    /**
     * Room parameters from the latest connect; connectInternal reads them to build the URL, and
     * they are handed back to the listener on open and join.
     */
    private Observers.ConstraintsHolder roomInfo;
    /**
     * Full URL of the last connection attempt, token included; getWsUrl exposes it.
     */
    private String wsUrl = null;
    /**
     * Set when the server reports error code 476; while it is true processSignaling drops every
     * message, and connectInternal clears it.
     */
    private boolean authFailed = false;

    /**
     * Latest snapshot of remote streams from a publishers message, keyed by stream name, each
     * value a streamInfos entry with the publisher's userId added; the next publishers message is
     * diffed against it.
     */
    Map<String, JSONObject> streams = new HashMap<>();

    /**
     * NEW while connecting, CONNECTED once the channel opens, CLOSED after leaving or releasing,
     * ERROR after a close or the first reported error.
     */
    private enum RoomState {
        NEW, CONNECTED, CLOSED, ERROR
    }

    private enum SignalAction {
        MESSAGE, LEAVE
    }

    private RoomState state = RoomState.NEW;

    /**
     * The thread must be started before getLooper is called, so the Handler is created last; every
     * task posted below runs on this thread.
     */
    private WebSocketClient() {
        workerThread = new HandlerThread("wsHandler");
        handler = null;
        wsUrl = null;
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
    }

    public static WebSocketClient create() {
        return new WebSocketClient();
    }

    public void setListener(Observers.RoomListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true in every state but CONNECTED, so NEW, CLOSED and ERROR (including the state set
     * by onClosed) all ask for a reconnect.
     */
    public Boolean shouldReconnect() {
        Log.e(TAG, "needReconnect roomState " + state);
        return !(state == RoomState.CONNECTED);
    }

    public void connect(final Observers.ConstraintsHolder roomInfo) {
        // Both tasks go onto the same queue, so on a host change the old socket is released before
        // connectInternal opens the new one; on the first call host is null and nothing is
        // released, and for the same host the old socket is left to connectInternal.
        if (host != null && !host.equalsIgnoreCase(roomInfo.host)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    releaseSocket();
                }
            });
        }

        // host and roomInfo are set on the caller's thread before the posted connectInternal reads
        // them.
        host = roomInfo.host;
        this.roomInfo = roomInfo;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectInternal();
                }
            });
        }
    }

    /**
     * Queues leaveRoom, which sends leave and closes the socket; with clearStreams the
     * remote-stream snapshot is also emptied, so the next publishers message reports every stream
     * as added instead of diffing against the old list.
     */
    public void disconnect(final boolean clearStreams) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    leaveRoom();
                    if (clearStreams) {
                        streams.clear();
                    }
                }
            });
        }
    }

    /**
     * Sends the local offer SDP for a published stream as publish_jsep; the server's answer comes
     * back as publish_jsep and is handed to onPublishAnswer. If no socket exists when the task
     * runs, the message is dropped.
     */
    public void publish(final int streamId, final String transactionId,
                        final boolean mute, final SessionDescription description) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject offer = new JSONObject();
                    putSafe(offer, "type", "offer");
                    putSafe(offer, "sdp", description.description);

                    JSONObject json = new JSONObject();
                    putSafe(json, "type", "publish_jsep");
                    // streamSrc is the literal Cam in every publish and republish message built
                    // here.
                    putSafe(json, "streamSrc", "Cam");
                    putSafe(json, "streamId", streamId);
                    putSafe(json, "transactionId", transactionId);
                    putSafe(json, "mute", mute);
                    // transType is read when the task runs on the worker thread, not when publish
                    // was called.
                    putSafe(json, "transType", URtcEngine.getInstance().getTransportType());
                    putSafe(json, "jsep", offer);

                    if (socket != null) {
                        socket.send(json.toString());
                    }
                }
            });
        }
    }

    /**
     * Same message as publish but typed republish_jsep and without the mute field; its answer is
     * handled by the same case in processSignaling.
     */
    public void republish(final int streamId, final String transactionId,
                          final SessionDescription description) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject offer = new JSONObject();
                    putSafe(offer, "type", "offer");
                    putSafe(offer, "sdp", description.description);

                    JSONObject json = new JSONObject();
                    putSafe(json, "type", "republish_jsep");
                    putSafe(json, "streamSrc", "Cam");
                    putSafe(json, "streamId", streamId);
                    putSafe(json, "transactionId", transactionId);
                    putSafe(json, "transType", URtcEngine.getInstance().getTransportType());
                    putSafe(json, "jsep", offer);

                    if (socket != null) {
                        socket.send(json.toString());
                    }
                }
            });
        }
    }

    public void publishIceCandidate(final int streamId, final String transactionId,
                                    final IceCandidate candidate) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject publishIce = new JSONObject();
                    putSafe(publishIce, "type", "publish_ice");
                    putSafe(publishIce, "streamId", streamId);
                    putSafe(publishIce, "transactionId", transactionId);
                    putSafe(publishIce, "transType", URtcEngine.getInstance().getTransportType());
                    JSONObject json = new JSONObject();

                    // A null candidate becomes {completed: true} in the ice field, marking the end
                    // of this stream's candidates.
                    if (candidate == null) {
                        putSafe(json, "completed", true);
                    } else {
                        putSafe(json, "candidate", candidate.sdp);
                        putSafe(json, "sdpMid", candidate.sdpMid);
                        putSafe(json, "sdpMLineIndex", candidate.sdpMLineIndex);
                        // Skip UDP candidates when the transport type is 2.
                        if (candidate.sdp.contains("udp") &&
                                URtcEngine.getInstance().getTransportType() == 2) {
                            // Returning here drops the whole message, because the send below is
                            // not reached.
                            return;
                        }
                    }
                    putSafe(publishIce, "ice", json);
                    if (socket != null) {
                        socket.send(publishIce.toString());
                    }
                }
            });
        }
    }

    /**
     * Forwards a caller-built message unchanged; a null message or a missing socket is ignored.
     */
    public void sendJson(final JSONObject message) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (socket != null && message != null) {
                        socket.send(message.toString());
                    }
                }
            });
        }
    }

    /**
     * Candidates here are written with candidateToJson's label, id and candidate keys, not the
     * candidate, sdpMid and sdpMLineIndex keys used in the ice messages. A null array throws
     * NullPointerException in the loop when the task runs.
     */
    public void removeCandidates(final int streamId, final String transactionId,
                                 final IceCandidate[] candidates) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject removeCandidates = new JSONObject();
                    putSafe(removeCandidates, "type", "remove-candidates");
                    putSafe(removeCandidates, "streamId", streamId);
                    putSafe(removeCandidates, "transactionId", transactionId);

                    JSONArray arr = new JSONArray();
                    for (IceCandidate candidate : candidates) {
                        arr.put(candidateToJson(candidate));
                    }
                    putSafe(removeCandidates, "candidates", arr);

                    if (socket != null) {
                        socket.send(removeCandidates.toString());
                    }
                }
            });
        }
    }

    /**
     * Asks the server to enable audio and video for the stream with a fixed bitrate value of
     * 300000.
     */
    public void configure(final int streamId, final String transactionId) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject param = new JSONObject();
                    putSafe(param, "audio", true);
                    putSafe(param, "video", true);
                    putSafe(param, "bitrate", 300000);

                    JSONObject json = new JSONObject();
                    putSafe(json, "type", "configure");
                    putSafe(json, "streamId", streamId);
                    putSafe(json, "transactionId", transactionId);
                    putSafe(json, "params", param);
                    putSafe(json, "transType", URtcEngine.getInstance().getTransportType());

                    if (socket != null) {
                        socket.send(json.toString());
                    }
                }
            });
        }
    }

    /**
     * Stops a local stream; unlike publish, it carries no transType.
     */
    public void unpublish(final int streamId, final String transactionId) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    putSafe(json, "type", "unpublish");
                    putSafe(json, "streamId", streamId);
                    putSafe(json, "transactionId", transactionId);

                    if (socket != null) {
                        socket.send(json.toString());
                    }
                }
            });
        }
    }

    /**
     * Requests a remote stream by name; the server replies with subscribe_jsep carrying an offer,
     * which reaches onSubscribeOffer, and the local answer goes back through subscribeAnswer.
     */
    public void subscribe(final String streamName, final String transactionId) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    putSafe(json, "type", "subscribe");
                    putSafe(json, "streamName", streamName);
                    putSafe(json, "transactionId", transactionId);
                    putSafe(json, "transType", URtcEngine.getInstance().getTransportType());

                    if (socket != null) {
                        socket.send(json.toString());
                    }
                }
            });
        }
    }

    /**
     * Builds the same message as subscribe but queues it 1000 ms later, for the retry_subscribe
     * case. transType and socket are read when the delay ends, so a reconnect in between sends it
     * on the new socket, and a cleared socket drops it.
     */
    private void subscribeDelayed(final String streamName, final String transactionId) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    putSafe(json, "type", "subscribe");
                    putSafe(json, "streamName", streamName);
                    putSafe(json, "transactionId", transactionId);
                    putSafe(json, "transType", URtcEngine.getInstance().getTransportType());

                    if (socket != null) {
                        socket.send(json.toString());
                    }
                }
            }, 1000);
        }
    }

    /**
     * Returns the local answer to a subscribe offer, keyed by streamName and the same
     * transactionId the offer carried.
     */
    public void subscribeAnswer(final String streamName, final String transactionId,
                                final SessionDescription description) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject answer = new JSONObject();
                    putSafe(answer, "type", "answer");
                    putSafe(answer, "sdp", description.description);

                    JSONObject json = new JSONObject();
                    putSafe(json, "type", "subscribe_jsep");
                    putSafe(json, "streamName", streamName);
                    putSafe(json, "transactionId", transactionId);
                    putSafe(json, "transType", URtcEngine.getInstance().getTransportType());
                    putSafe(json, "jsep", answer);

                    if (socket != null) {
                        socket.send(json.toString());
                    }
                }
            });
        }
    }

    /**
     * Mirrors publishIceCandidate for a subscribed stream, keyed by streamName instead of
     * streamId, with the same completed marker and UDP filtering.
     */
    public void subscribeIceCandidate(final String streamName, final String transactionId,
                                      final IceCandidate candidate) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject subscribeIce = new JSONObject();
                    putSafe(subscribeIce, "type", "subscribe_ice");
                    putSafe(subscribeIce, "streamName", streamName);
                    putSafe(subscribeIce, "transactionId", transactionId);
                    putSafe(subscribeIce, "transType", URtcEngine.getInstance().getTransportType());

                    JSONObject iceCandidate = new JSONObject();
                    if (candidate == null) {
                        putSafe(iceCandidate, "completed", true);
                    } else {
                        putSafe(iceCandidate, "candidate", candidate.sdp);
                        putSafe(iceCandidate, "sdpMid", candidate.sdpMid);
                        putSafe(iceCandidate, "sdpMLineIndex", candidate.sdpMLineIndex);
                        // Skip UDP candidates when the transport type is 2.
                        if (candidate.sdp.contains("udp") &&
                                URtcEngine.getInstance().getTransportType() == 2) {
                            return;
                        }
                    }
                    putSafe(subscribeIce, "ice", iceCandidate);

                    if (socket != null) {
                        socket.send(subscribeIce.toString());
                    }
                }
            });
        }
    }

    public void unsubscribe(final String streamName, final String transactionId) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    putSafe(json, "type", "unsubscribe");
                    putSafe(json, "streamName", streamName);
                    putSafe(json, "transactionId", transactionId);

                    if (socket != null) {
                        socket.send(json.toString());
                    }
                }
            });
        }
    }

    /**
     * type is used as the message type as given, so the caller chooses which server command this
     * mute message is.
     */
    public void setMute(final String type, final int streamId, final boolean mute) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    putSafe(json, "type", type);
                    putSafe(json, "streamId", streamId);
                    putSafe(json, "mute", mute);

                    if (socket != null) {
                        socket.send(json.toString());
                    }
                }
            });
        }
    }

    /**
     * Sends leave but, unlike disconnect, keeps the socket open and leaves state unchanged.
     */
    public void leave() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    putSafe(json, "type", "leave");

                    if (socket != null) {
                        socket.send(json.toString());
                    }
                }
            });
        }
    }

    /**
     * state is set at once on the channel's calling thread, while the listener call is queued
     * behind any pending tasks.
     */
    @Override
    public void onConnected() {
        state = RoomState.CONNECTED;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onChannelOpen(roomInfo);
                }
            });
        }
    }

    /**
     * Parsing runs on the worker thread; text that is not valid JSON is dropped without a log.
     */
    @Override
    public void onMessage(final String message) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONObject json = NBSJSONObjectInstrumentation.init(message);
                        processSignaling(json);
                    } catch (JSONException e) {
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling thread, not the worker. Setting ERROR makes shouldReconnect return true
     * and keeps reportError from calling onRoomError until connectInternal resets the state to
     * NEW.
     */
    @Override
    public void onClosed() {
        listener.onChannelClose();
        state = RoomState.ERROR;
    }

    @Override
    public void onError(String description) {
        // Goes through reportError, so only the first error per connection reaches the listener.
        reportError("WebSocket error: " + description);
    }

    /**
     * Server message types, written in lower case to match the type field; processSignaling
     * handles only some of them and ignores the rest in its default case.
     */
    public enum MessageType {
        join,
        publishers,
        publish_jsep,
        republish_jsep,
        configure,
        publish_ice,
        subscribe,
        subscribe_jsep,
        subscribe_ice,
        unsubscribe,
        unpublish,
        leave,
        retry_subscribe,
        message,
        trickle,
        detach,
        destroy,
        keepalive,
        create,
        attach,
        event,
        error,
        ack,
        success,
        webrtcup,
        hangup,
        detached,
        reconnect,
        forward_ret,
        set_audio,
        media;

        @Override
        public String toString() {
            return name();
        }

        /**
         * Compares case-sensitively, unlike fromString.
         */
        public boolean equalsName(String name) {
            return this.toString().equals(name);
        }

        /**
         * Lowercases before lookup, so PUBLISH_JSEP maps to publish_jsep; an unknown type throws
         * IllegalArgumentException, which processSignaling catches and prints.
         */
        public static MessageType fromString(String type) {
            return Enum.valueOf(MessageType.class, type.toLowerCase());
        }
    }

    /**
     * Dispatches one parsed message on the worker thread. A missing field makes a getter throw
     * JSONException, which is caught at the end, so the rest of that case is skipped and the stack
     * trace is printed.
     */
    private void processSignaling(JSONObject json) {
        try {
            // After an auth failure messages are only logged and discarded.
            if (authFailed) {
                AppLog.i(TAG, "URtc URtcWebSocketClient processURtcSignaling discard because of auth failed.");
                return;
            }
            MessageType type = MessageType.fromString(json.getString("type"));

            switch (type) {
                case join:
                    // This value is stored in the field only; connectInternal appends
                    // roomInfo.sessionId, not this field.
                    sessionId = json.getString("sessionId");
                    listener.onJoinedRoom(roomInfo, sessionId);
                    AppLog.i(TAG, "URtc URtcWebSocketClient processURtcSignaling join");
                    break;
                case publishers:
                    if (json.has("publishers")) {
                        // Built from scratch each time, so a stream missing from this message
                        // counts as removed.
                        Map<String, JSONObject> jsonPubList = new HashMap<>();

                        JSONArray publishers = json.getJSONArray("publishers");
                        AppLog.i(TAG, "URtc URtcWebSocketClient processURtcSignaling publishers jsonPubList = "
                                + publishers.toString());
                        AppLog.i(TAG, "URtc URtcWebSocketClient processURtcSignaling publishers last jsonPubList = "
                                + streams.toString());
                        if (publishers != null) {
                            for (int i = 0; i < publishers.length(); i++) {
                                JSONObject pubStr = publishers.getJSONObject(i);
                                // Publishers without userId or streamInfos, and streams without
                                // streamName, are skipped; when a stream name repeats across
                                // publishers, the last one wins.
                                if (pubStr.has("userId") && pubStr.has("streamInfos")) {
                                    String userId = pubStr.getString("userId");
                                    JSONArray streamInfos = pubStr.getJSONArray("streamInfos");
                                    for (int j = 0; j < streamInfos.length(); j++) {
                                        JSONObject subStream = streamInfos.getJSONObject(j);
                                        if (subStream.has("streamName")) {
                                            String streamName = subStream.getString("streamName");
                                            // userId is written into each stream object so the
                                            // diff helpers can group streams by publisher.
                                            subStream.put("userId", userId);
                                            jsonPubList.put(streamName, subStream);
                                        }
                                    }
                                }
                            }
                        }

                        // For streams changed event
                        Map<String, List<String>> channged = findChangedStreams(jsonPubList, streams, "mute");
                        // findChangedStreams returns, per userId, the new JSON of streams present
                        // in both snapshots whose mute flag differs; each one is re-parsed to read
                        // mute and userId for the callback. An exception anywhere before the
                        // assignment below leaves streams unchanged.
                        for (Map.Entry<String, List<String>> entry : channged.entrySet()) {
                            List<String> list = entry.getValue();
                            for (String pub : list) {
                                JSONObject stream = NBSJSONObjectInstrumentation.init(pub);
                                boolean mute = stream.getBoolean("mute");

                                String userId = stream.getString("userId");
                                listener.onRemoteStreamChanged(userId, "mute", String.valueOf(mute));
                            }
                        }
                        // For streams added event
                        Map<String, List<String>> addUsers = findAddedStreams(jsonPubList, streams);
                        // Example: old snapshot {a}, new {a, b}, with b from user u2, gives {u2:
                        // [b's JSON]}, so onRemoteStreamAdded is called once per user with all of
                        // that user's new streams.
                        for (Map.Entry<String, List<String>> entry : addUsers.entrySet()) {
                            listener.onRemoteStreamAdded(entry.getKey(), entry.getValue());
                        }
                        // For streams removed event
                        Map<String, List<String>> removeUsers = findAddedStreams(streams, jsonPubList);
                        // Swapping the arguments reuses findAddedStreams to find names in the old
                        // snapshot that are absent from the new one; with old {a, b} and new {a},
                        // b is reported removed.
                        for (Map.Entry<String, List<String>> entry : removeUsers.entrySet()) {
                            listener.onRemoteStreamRemoved(entry.getKey(), entry.getValue());
                        }

                        // save into streams
                        streams = jsonPubList;
                    }
                    break;
                case publish_jsep:
                case republish_jsep:
                    // Answers to both publish and republish go to onPublishAnswer; the jsep type
                    // field is not read, and the sdp is always wrapped as an ANSWER.
                    int streamId = json.getInt("streamId");
                    String transId = json.getString("transactionId");
                    String sdpAnswer = json.getJSONObject("jsep").getString("sdp");
                    SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, sdpAnswer);
                    listener.onPublishAnswer(streamId, transId, answer);

                    AppLog.i(TAG, "URtc URtcWebSocketClient processURtcSignaling publish_jsep");
                    break;
                case retry_subscribe:
                    AppLog.i(TAG, "URtc URtcWebSocketClient processURtcSignaling retry_subscribe");
                    String streamName = json.getString("streamName");
                    String transactionId = json.getString("transactionId");
                    // The retry is sent 1000 ms later by subscribeDelayed.
                    subscribeDelayed(streamName, transactionId);
                    break;
                case subscribe_jsep:
                    String name = json.getString("streamName");
                    String transactionId2 = json.getString("transactionId");
                    // On the subscribe side the server's sdp is wrapped as an OFFER, which the
                    // listener answers through subscribeAnswer.
                    String sdpOffer = json.getJSONObject("jsep").getString("sdp");
                    SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, sdpOffer);
                    listener.onSubscribeOffer(name, transactionId2, offer);
                    break;
                case subscribe_ice:
                    AppLog.i(TAG, "URtc URtcWebSocketClient processURtcSignaling subscribe_ice");
                    // An incoming subscribe_ice only triggers onReconnect; its contents are not
                    // read.
                    listener.onReconnect();
                    break;
                case set_audio:
                    String userID = json.getString("userId");
                    boolean mute = json.getBoolean("mute");
                    String sName = json.getString("streamName");
                    // Only the first key matching ignoring case is updated, so the next publishers
                    // diff compares against the new mute value; the listener is told even when no
                    // cached stream matches.
                    for (Map.Entry<String, JSONObject> entry : streams.entrySet()) {
                        if (entry.getKey().compareToIgnoreCase(sName) == 0) {
                            JSONObject jsonObj = entry.getValue();
                            jsonObj.put("mute", mute);
                            break;
                        }
                    }
                    listener.onRemoteStreamChanged(userID, "mute", String.valueOf(mute));
                    break;
                case error:
                    try {
                        if (json.has("error")) {
                            String sName1 = null;
                            // streamId is read with getString, so a numeric id becomes its decimal
                            // text; sName1 stays null when the field is absent.
                            if (json.has("streamId")) {
                                sName1 = json.getString("streamId");
                            }
                            JSONObject jsonError = json.getJSONObject("error");
                            if (jsonError.has("code")) {
                                Integer code = jsonError.getInt("code");
                                // Each break in this chain leaves the switch, so codes 474, 475
                                // and 476 get their own callback instead of onRoomError.
                                if (code == 474) {
                                    listener.onRoomRefused();
                                    break;
                                } else if (code == 475) {
                                    listener.onStreamError(sName1, code.intValue());
                                    break;
                                } else if (code == 476) {
                                    // From now on processSignaling drops all messages until the
                                    // next connectInternal clears the flag.
                                    authFailed = true;
                                    listener.onAuthFailed();
                                    break;
                                }
                            }
                            // Any other code, or an error object with no code, is reported as the
                            // error object's JSON text.
                            listener.onRoomError(jsonError.toString());
                        }
                    } catch (Exception ex) {
                        AppLog.w(TAG, "URtc URtcWebSocketClient processURtcSignaling URtcRoomSvrFetcher Exception ex = " + ex.toString());
                        ex.printStackTrace();
                    }
                    break;
                case reconnect:
                    listener.onReconnect();
                    break;
                default:
                    break;
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the entries of left whose stream name is not a key of right, grouped by their
     * userId, with each stream as JSON text; entries lacking userId are skipped. With left {a: u1,
     * b: u1, c: u2} and right {a}, the result is {u1: [b], u2: [c]}.
     */
    private static Map<String, List<String>> findAddedStreams(
            Map<String, JSONObject> left, Map<String, JSONObject> right) {
        Map<String, List<String>> addedStream = new HashMap<>();
        for (Map.Entry<String, JSONObject> leftEntry : left.entrySet()) {
            if (!right.containsKey(leftEntry.getKey())) {
                JSONObject streamInfo = leftEntry.getValue();
                // streamInfo format: stream in streamInfos which has a userId
                if (!streamInfo.has("userId")) {
                    continue;
                }
                String userID = null;
                try {
                    userID = streamInfo.getString("userId");
                    List<String> list = addedStream.get(userID);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(streamInfo.toString());
                    addedStream.put(userID, list);
                } catch (JSONException e) {
                }
            }
        }
        return addedStream;
    }

    /**
     * Only the mute parameter is compared; any other parameter yields an empty map. A right-side
     * entry without the parameter makes getBoolean throw, which is printed, and that stream is
     * skipped.
     */
    private static Map<String, List<String>> findChangedStreams(
            Map<String, JSONObject> left, Map<String, JSONObject> right, String parameter) {
        Map<String, List<String>> changed = new HashMap<>();
        for (Map.Entry<String, JSONObject> leftEntry : left.entrySet()) {
            JSONObject streamInfo = leftEntry.getValue();
            if (streamInfo.has(parameter)) {
                if (right.containsKey(leftEntry.getKey())) {
                    try {
                        if (parameter.equalsIgnoreCase("mute") &&
                                streamInfo.getBoolean(parameter) !=
                                right.get(leftEntry.getKey()).getBoolean(parameter)) {
                            String userID = streamInfo.getString("userId");
                            List<String> list = changed.get(userID);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(streamInfo.toString());
                            changed.put(userID, list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Resets authFailed and state for a new attempt, then creates a fresh channel that reports
     * back to this object on the same handler. appId and roomId must parse as int and userId as
     * long, or parsing throws before socket.connect is reached.
     */
    private void connectInternal() {
        authFailed = false;
        AppLog.i(TAG, "Connect to room: " + roomInfo.host);
        state = RoomState.NEW;

        socket = new WebSocketChannel(handler, this);
        // The token is produced by RoomSvrFetcher.getChannelKey from the app credentials and the
        // room and user ids.
        wsUrl = "ws://" + roomInfo.host +
                "/client?roomId=" + roomInfo.roomId +
                "&appId=" + Integer.parseInt(roomInfo.appId) +
                "&userId=" + roomInfo.userId +
                "&token=" + RoomSvrFetcher.getChannelKey(roomInfo.appId, roomInfo.appKey,
                Integer.valueOf(Integer.parseInt(roomInfo.roomId)), Long.valueOf(Long.parseLong(roomInfo.userId)),
                Integer.valueOf(0), 2);

        // The token is left out of the log.
        Log.e(TAG, "roomwssUrl" + wsUrl.substring(0, wsUrl.indexOf("&token=")));
        // sessionId is appended after the log line, so it is absent from the logged prefix.
        if (roomInfo.sessionId != null) {
            wsUrl += "&sessionId=" + roomInfo.sessionId;
        }
        socket.connect(wsUrl);
    }

    public String getWsUrl() {
        return wsUrl;
    }

    /**
     * Sends leave before disconnect(false) so the message goes out while the socket is still open;
     * onRoomLeft fires only when a socket existed.
     */
    private void leaveRoom() {
        AppLog.i(TAG, "URtc URtcWebSocketClient disconnectFromRoomInternal Room state: " + state);
        state = RoomState.CLOSED;
        if (socket != null) {
            JSONObject json = new JSONObject();
            putSafe(json, "type", "leave");
            socket.send(json.toString());
            socket.disconnect(false);
            if (listener != null) {
                listener.onRoomLeft();
            }
        }
        // With socket cleared, every later send is a no-op until connect creates a new channel.
        socket = null;
    }

    /**
     * Drops the connection on a host change without a leave message or a listener callback, and
     * calls disconnect(true) where leaveRoom uses false.
     */
    private void releaseSocket() {
        AppLog.i(TAG, "URtc URtcWebSocketClient disconnectFromRoomInternal Room state: " + state);
        state = RoomState.CLOSED;
        if (socket != null) {
            socket.disconnect(true);
        }
        socket = null;
    }

    /**
     * Logs at once but reports through the worker thread; the ERROR check means only the first
     * error after a connect reaches onRoomError.
     */
    private void reportError(final String errorMessage) {
        AppLog.w(TAG, errorMessage);
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != RoomState.ERROR) {
                        state = RoomState.ERROR;
                        listener.onRoomError(errorMessage);
                    }
                }
            });
        }
    }

    // Put a |key|->|value| mapping in |json|.
    private static void putSafe(JSONObject json, String key, Object value) {
        // The checked JSONException is rethrown as a RuntimeException, so the message builders
        // above need no try blocks of their own.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // Converts a Java candidate to a JSONObject.
    private JSONObject candidateToJson(IceCandidate candidate) {
        // label holds sdpMLineIndex and id holds sdpMid; jsonToCandidate reads the same keys back.
        JSONObject json = new JSONObject();
        putSafe(json, "label", candidate.sdpMLineIndex);
        putSafe(json, "id", candidate.sdpMid);
        putSafe(json, "candidate", candidate.sdp);
        return json;
    }

    // Converts a JSON candidate to a Java object.
    IceCandidate jsonToCandidate(JSONObject json) throws JSONException {
        // Throws JSONException when id, label or candidate is missing.
        return new IceCandidate(
                json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }
}
