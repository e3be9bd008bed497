/*
 * Manages one subscription to a remote stream. It owns a peer connection, exchanges SDP and ICE
 * candidates with the signaling server under a random transaction id, and routes decoded video
 * through a proxy sink to the caller's view. init must run first, because it builds the peer
 * connection that every other method uses. A subscribe request leads to the server's SDP arriving
 * in handleSubscribeAnswer, and the local answer comes back through onSessionDescription. Once ICE
 * connects, stats every 2000 ms are parsed by the stream's own ReceiveStatsParser and forwarded to
 * StatusReporter, while mute flags are kept locally and reapplied after each SDP exchange.
 */
package org.zalritia.librtc;

import android.content.Context;
import android.util.Log;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import go.AppLog;

public class ReceiveStream implements PeerConnectionWrapper.ConnectionListener, RtcTypes.MediaStateListener {
    private static final String TAG = "URtcReceiveStream";
    private Context context = null;
    private PeerConnectionFactoryManager resources = null;
    private WebSocketClient signaling = null;
    private PeerConnectionWrapper peerConnection = null;
    private PeerConnectionWrapper.ConnectionConfig mediaOptions;
    private boolean audioMuted = false;
    private boolean videoMuted = false;
    /**
     * True between a subscribe request and an unsubscribe. release and resubscribeIfStarted use it
     * to decide whether the server still holds the subscription.
     */
    private Boolean subscribed = false;
    private StatusReporter.StatsListener statsObserver = null;
    private PeerConnectionWrapper.ConnectionState connectionState = PeerConnectionWrapper.ConnectionState.INIT;
    /**
     * One parser per stream, because its delta counters must only see this stream's samples.
     */
    private final ReceiveStatsParser statsParser = new ReceiveStatsParser();
    private final ProxyRenderer proxyRenderer = new ProxyRenderer();

    private String streamName;
    private Integer peerId;
    private URtcViewRender renderer;
    public final boolean enabled = true;
    private String roomId;
    private String subId;
    /**
     * Tags every subscribe, answer, candidate and unsubscribe message. Replies carrying another id
     * are ignored in handleSubscribeAnswer, and a new id is drawn after each unsubscribe.
     */
    private String transactionId;
    /**
     * Set on ICE connect and cleared on disconnect or remote stream removal; stats are processed
     * only while it is true.
     */
    private boolean iceConnected;

    public ReceiveStream(PeerConnectionFactoryManager resources, WebSocketClient signaling,
                  RtcTypes.VideoFrameListener listener, Integer peerId, String streamName, String roomId, String subId) {

        this.resources = resources;
        this.signaling = signaling;
        this.streamName = streamName;
        this.peerId = peerId;
        this.proxyRenderer.setListener(listener, streamName, String.valueOf(peerId));
        this.roomId = roomId;
        this.subId = subId;

    }

    /**
     * Must run before any subscribe or mute call. Releasing the renderer first lets init be
     * repeated on the same view, and any failure from that release is swallowed.
     */
    public void init(Context context, URtcViewRender renderer) {

        this.context = context;
        this.renderer = renderer;
        // Eight characters drawn from 62, used as the first transaction id.
        transactionId = generateRandomString(8);
        Log.e(TAG, "getRandomString " + transactionId);
        EglBase rootEglBase = resources.getEglBase();
        try {
            renderer.release();
        } catch (Exception e) {
        }
        renderer.init(rootEglBase.getEglBaseContext(), null);
        renderer.setEnableHardwareScaler(true /* enabled */);

        mediaOptions = new PeerConnectionWrapper.ConnectionConfig(true, true, true, false,
                0, 0, 0, 0, "H264 Baseline", true, false, 0, "OPUS",
                false, false, false, false, false, false, false, false, false, null);

        // The stream registers itself as the connection listener, so the SDP, ICE and stats
        // callbacks below come back here.
        peerConnection = new PeerConnectionWrapper(this.context, rootEglBase, resources.getExecutor(), resources.getFactory(), mediaOptions, ReceiveStream.this);
    }

    public String getStreamName() {
        return streamName;
    }


    /**
     *  订阅远端流
     */
    @Override
    public int getFrameRate() {
        // Starts a subscription: any previous connection is closed, the request goes out with the
        // current transaction id, and the flag is set. Always returns 0.
        connectionState = PeerConnectionWrapper.ConnectionState.CONNECTING;
        peerConnection.close();
        signaling.subscribe(streamName, transactionId);
        subscribed = true;
        return 0;
    }

    /**
     * 取消订阅远端流
     */
    @Override
    public int getBitrate() {
        // Ends the subscription. The view is detached first so no late frames are drawn, then the
        // server is told and the connection closed. A fresh transaction id means late messages for
        // the old subscription no longer match. Always returns 0.
        AppLog.log("URtcReceiveStream", "URtc URtcEngine unsubscribeStream");

        proxyRenderer.setTarget(null);
        signaling.unsubscribe(streamName, transactionId);
        peerConnection.close();
        transactionId = generateRandomString(8);
        subscribed = false;
        connectionState = PeerConnectionWrapper.ConnectionState.INIT;
        return 0;
    }



    /**
     * Stores the flag so it survives renegotiation, and applies it to the connection's audio at
     * once.
     */
    @Override
    public void setAudioMuted(boolean mute) {
        audioMuted = mute;
        peerConnection.setAudioEnabled(!mute);

    }

    /**
     * Applies a mute state to the connection without changing the stored flag.
     */
    public void applyAudioMute(boolean mute) {
        peerConnection.setAudioEnabled(!mute);
    }

    public void applyVideoMute(boolean mute) {
        peerConnection.setVideoEnabled(!mute);
    }


    @Override
    public boolean isAudioEnabled() {
        return !audioMuted;
    }


    /**
     * Video mute only pauses the proxy sink, so frames still arrive but are not drawn; the track
     * itself is toggled by applyVideoMute after the SDP exchange.
     */
    @Override
    public void setVideoMuted(boolean mute) {

        videoMuted = mute;
        proxyRenderer.setPaused(mute);
    }


    @Override
    public boolean isVideoEnabled() {
        return !videoMuted;
    }


    /**
     * Receives the local answer and sends it to the server, then reapplies the stored mute flags
     * to the tracks set up by this negotiation.
     */
    @Override
    public void onSessionDescription(SessionDescription sdp) {
        signaling.subscribeAnswer(streamName, transactionId, sdp);
        Log.e(TAG, "set mute state [audio:" + audioMuted + "],[video:" + videoMuted + "] after interchanging the sdp.");
        applyAudioMute(audioMuted);
        applyVideoMute(videoMuted);
    }

    /**
     * Each local candidate is sent from the connection's executor under the current transaction
     * id.
     */
    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        peerConnection.post(new Runnable() {
            @Override
            public void run() {
                signaling.subscribeIceCandidate(streamName, transactionId, candidate);
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {

    }


    @Override
    public void onRenegotiationNeeded() {
    }


    /**
     * A null candidate is sent to mark the end of candidates.
     */
    @Override
    public void sendEndOfCandidates() {
        peerConnection.post(new Runnable() {
            @Override
            public void run() {
                signaling.subscribeIceCandidate(streamName, transactionId, (IceCandidate) null);
            }
        });
    }

    /**
     * Starts stats polling every 2000 ms, the interval ReceiveStatsParser divides by.
     */
    @Override
    public void onIceConnected() {
        iceConnected = true;
        connectionState = PeerConnectionWrapper.ConnectionState.CONNECTED;
        peerConnection.setStatsEnabled(true, 2000);
    }

    /**
     * A disconnect is recorded as FAILED, and stats polling stops.
     */
    @Override
    public void onIceDisconnected() {
        AppLog.log(TAG, "URtc URtcReceiveStream onIceDisconnected: ICE disconnected");
        iceConnected = false;
        connectionState = PeerConnectionWrapper.ConnectionState.FAILED;
        peerConnection.setStatsEnabled(false, 0);

    }


    @Override
    public void onDataChannelOpened() {

    }


    /**
     * Raw reports go to the optional observer before parsing. If building the JSON fails,
     * StatusReporter still gets the raw reports with a null summary.
     */
    @Override
    public void onStatsReport(StatsReport[] reports) {
        if (iceConnected) {
            JSONObject stats = null;
            if (statsObserver != null) {
                statsObserver.onStats(streamName, reports);
            }
            try {
                stats = statsParser.buildReport(
                        String.valueOf(peerId),
                        roomId,
                        subId,
                        streamName,
                        reports);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatusReporter.getInstance().onStatsReport(peerId, streamName, reports, stats);
        }

    }

    public void setStatsObserver(StatusReporter.StatsListener listener) {
        statsObserver = listener;
    }


    @Override
    public void onTrackAdded() {

    }


    /**
     * Stops stats processing and reports the loss to the engine by stream name.
     */
    @Override
    public void onRemoteStreamRemoved(String streamId) {
        iceConnected = false;
        URtcEngine.getInstance().onPeerConnectionError(streamName);
    }


    /**
     * Accepts the server's SDP only for the current transaction, so a reply to an earlier
     * subscribe is dropped. The view is attached and the proxy registered as sink before the
     * remote description is applied and the local answer created. That answer arrives in
     * onSessionDescription.
     */
    public void handleSubscribeAnswer(String streamId, String tid, SessionDescription sdp) {
        if (!transactionId.equalsIgnoreCase(tid)) {
            Log.e(TAG, "old transactionId " + transactionId + " and new transactionId " + tid + "  is not match. subscribe(" + streamId + ") stream error.");
            return;
        }

        proxyRenderer.setTarget(renderer);

        peerConnection.subscribe(null, proxyRenderer, null, new Observers.ConstraintsHolder(null));
        peerConnection.setRemoteDescription(sdp);
        peerConnection.createAnswer();
    }

    /**
     * Clears the mute flags and detaches the view, and unsubscribes only if a subscription is
     * active. It then disposes the connection and the view's renderer, and the renderer is
     * released only when init had created a connection.
     */
    public void release() {
        audioMuted = false;
        videoMuted = false;
        proxyRenderer.setTarget(null);
        if (subscribed) {
            signaling.unsubscribe(streamName, transactionId);
        }
        if (peerConnection != null) {
            peerConnection.dispose();
            renderer.release();
        }
    }

    /**
     * 重置订阅连接
     */
    public void resetConnection() {
        // Runs on the connection's executor, so it is ordered with other queued connection work.
        // The subscribed flag is kept, so resubscribeIfStarted can reopen the stream.
        peerConnection.post(new Runnable() {
            @Override
            public void run() {
                connectionState = PeerConnectionWrapper.ConnectionState.INIT;
                if (peerConnection != null) {
                    peerConnection.close();
                }
            }
        });
    }

    /**
     * Repeats the subscribe step only when a subscription was active, and returns whether it did.
     */
    public boolean resubscribeIfStarted() {
        if (subscribed) {
            getFrameRate();
            return true;
        }
        return false;
    }


    /**
     * Sits between the connection and the view, so the target can be swapped or cleared and video
     * paused without touching the track. It also reports the first frame of each subscription to
     * the listener.
     */
    private static class ProxyRenderer implements VideoSink {

        private VideoSink target;
        private boolean paused = false;
        private boolean hasFirstFrame = false;
        private RtcTypes.VideoFrameListener listener = null;
        private String streamName = null;
        private String userId = null;


        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d(TAG, "URtc URtcReceiveStream ProxyRenderer: Dropping frame in proxy because target is null.");
                return;
            }

            // Frames with a zero size are dropped before forwarding and before they can count as
            // the first frame.
            if (frame.getRotatedHeight() == 0 || frame.getRotatedWidth() == 0
                    || frame.getBuffer().getWidth() == 0 || frame.getBuffer().getHeight() == 0) {
                return;
            }
            if (!paused) {
                target.onFrame(frame);
            }
            // The first-frame notice fires even while paused, once per target assignment.
            if (!hasFirstFrame) {
                hasFirstFrame = true;
                if (listener != null) {
                    Logging.d(TAG, "URtc streamName " + streamName + " userId " + userId + " has arrived.");
                    listener.onVideoFrame(this.streamName, frame);
                }
            }
        }

        synchronized public void setTarget(VideoSink target) {

            // Clearing the target re-arms the first-frame notice for the next subscription.
            if (target == null) {
                hasFirstFrame = false;
            }
            this.target = target;
        }

        synchronized public void setListener(RtcTypes.VideoFrameListener listener, String streamName, String userId) {
            this.listener = listener;
            this.streamName = streamName;
            this.userId = userId;
        }
    }

    /**
     * Builds a string of the given length from 62 letters and digits; eight characters give 62^8
     * possible ids.
     */
    public static String generateRandomString(int length) {
        String baseString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(baseString.length());
            sb.append(baseString.charAt(number));
        }
        return sb.toString();
    }


}
