/*
 * Wraps a SocketConnection in a small state machine, NEW to CONNECTED and then CLOSED or ERROR,
 * that lives on the given handler's thread. connect, send and disconnect must be called on that
 * thread. Socket callbacks arrive elsewhere and post their state changes back to it, so every
 * SignalingEvents callback runs there too. Messages sent while NEW are queued and go out, in
 * order, ahead of the first send made after the connection opens. disconnect can block briefly on
 * closeLock until onClose signals it.
 */
package org.zalritia.librtc;

import android.os.Handler;

import common.AppLog;

import io.crossbar.autobahn.websocket.exceptions.WebSocketException;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

import wsclient.SocketConnection;
import wsclient.SocketHandler;
import wsconfig.SocketOptions;

public class WebSocketChannel {
    private static final String TAG = "WSChannelRTCClient";
    private static final int CONNECT_TIMEOUT_MS = 1000;
    private String wsUrl;
    private SocketConnection webSocket;
    private WebSocketObserver observer;
    private final Handler handler;
    /**
     * Set by onClose on the socket's thread and read by disconnect, so always accessed under
     * closeLock.
     */
    private boolean closeReceived;
    private final Object closeLock = new Object();
    private final WebSocketChannel.SignalingEvents events;
    private String pendingError;
    private String lastError;
    /**
     * Messages sent before the connection opened; used only on the handler thread.
     */
    private final LinkedList<String> pendingMessages;
    /**
     * Changed only by disconnect and by tasks posted to the handler, all on its thread.
     */
    private WebSocketChannel.ConnectionState state;

    public WebSocketChannel(Handler handler, WebSocketChannel.SignalingEvents events) {
        this.handler = handler;
        this.events = events;
        this.pendingError = null;
        this.lastError = null;
        this.pendingMessages = new LinkedList();
        this.state = WebSocketChannel.ConnectionState.NEW;
    }

    public WebSocketChannel.ConnectionState getState() {
        return this.state;
    }

    /**
     * Works only from NEW; in any other state it logs and returns, so a closed or failed channel
     * cannot reconnect and a new instance is needed.
     */
    public void connect(String wsUrl) {
        this.checkIfCalledOnValidThread();
        if (this.state != WebSocketChannel.ConnectionState.NEW) {
            AppLog.error(TAG,"URtc WebSocketChannelClient connect: WebSocket is already connected.");
        } else {
            this.wsUrl = wsUrl;
            // Cleared before connecting so a later disconnect waits for this connection's close.
            this.closeReceived = false;
            AppLog.info(TAG,"URtc WebSocketChannelClient connect: Connecting WebSocket to: " + wsUrl);
            this.webSocket = new SocketConnection();
            this.observer = new WebSocketObserver();

            try {
                SocketOptions options = new SocketOptions();
                options.setConnectTimeout(1000);
                options.setReceiveTimeout(1000);
                options.setPingTimeout(1000);
                // The outcome arrives later through observer callbacks, and the state stays NEW
                // until onOpen's task runs.
                this.webSocket.connect(this.wsUrl, this.observer);
            } catch(WebSocketException e) {
                // The state becomes ERROR only when the posted task runs, not when this returns.
                reportError("URtc WebSocketChannelClient connect: WebSocket connection error: " + e.getMessage());
            }

        }
    }

    public void send(String message) {
        this.checkIfCalledOnValidThread();
        // Queued messages are flushed only here, so they wait for the first send after opening
        // rather than going out on open.
        switch(this.state) {
            case CONNECTED:
                // Flush messages queued before the connection was open.
                Iterator iterator = this.pendingMessages.iterator();

                // A failed message is reported but the loop goes on, and the queue is cleared
                // afterwards either way.
                while(iterator.hasNext()) {
                    String msg = (String)iterator.next();
                    JSONObject json = new JSONObject();

                    try {
                        AppLog.info(TAG,"URtc WebSocketChannelClient send queued: C->WSS: " + msg);
                        this.webSocket.sendText(msg);
                    } catch(Exception e) {
                        this.reportError("URtc WebSocketChannelClient send queued: JSON error: " + e.getMessage());
                    }
                }

                this.pendingMessages.clear();
                JSONObject json = new JSONObject();

                try {
                    AppLog.info(TAG,"URtc WebSocketChannelClient send: C->WSS: " + message);
                    this.webSocket.sendText(message);
                } catch(Exception e) {
                    this.reportError("URtc WebSocketChannelClient send: JSON error: " + e.getMessage());
                }
                break;
            // In ERROR or CLOSED both this message and any queued ones are dropped.
            case ERROR:
            case CLOSED:
                this.pendingMessages.clear();
                AppLog.info(TAG,"URtc WebSocketChannelClient send: in error or closed state : " + message);
                break;
            case NEW:
                AppLog.info(TAG,"URtc WebSocketChannelClient send: WS ACC: " + message);
                // Last case, so no break is needed.
                this.pendingMessages.add(message);
        }

    }

    public void disconnect(boolean waitForComplete) {
        this.checkIfCalledOnValidThread();
        AppLog.info(TAG,"URtc WebSocketChannelClient disconnect: WebSocket. State: " + this.state);
        // From CLOSED, or NEW before connect, there is nothing to close, and the call only logs.
        if (this.state == WebSocketChannel.ConnectionState.CONNECTED || this.state == WebSocketChannel.ConnectionState.ERROR
                || (this.state == WebSocketChannel.ConnectionState.NEW && this.webSocket != null)) {
            // The state is set to CLOSED at once. The later onClose task then finds CLOSED and
            // does not call onClosed for a local disconnect, and a late onOpen closes the socket
            // again.
            this.webSocket.disconnect();
            this.state = WebSocketChannel.ConnectionState.CLOSED;
            if (waitForComplete) {
                // Wait up to one timeout for the close event; retry only when interrupted.
                synchronized(this.closeLock) {
                    // wait(1000) returns on notify or timeout, and the loop breaks after one wait.
                    // The handler thread therefore blocks about a second at most unless
                    // interrupted, and not at all if the close already arrived.
                    while(!this.closeReceived) {
                        try {
                            this.closeLock.wait((long)1000);
                        } catch (InterruptedException e) {
                            AppLog.error(TAG,"URtc WebSocketChannelClient disconnect: Wait error: " + e.toString());
                            continue;
                        }
                        break;
                    }
                }
            }
        }

        AppLog.info(TAG,"URtc WebSocketChannelClient disconnect: Disconnecting WebSocket done.");
    }

    /**
     * Logs at once but changes state on the handler thread; while the state is already ERROR,
     * further errors are not passed to onError.
     */
    private void reportError(final String errorMessage) {
        AppLog.error(TAG,errorMessage);
        this.handler.post(new Runnable() {
            public void run() {
                if (WebSocketChannel.this.state != WebSocketChannel.ConnectionState.ERROR) {
                    WebSocketChannel.this.state = WebSocketChannel.ConnectionState.ERROR;
                    WebSocketChannel.this.events.onError(errorMessage);
                }

            }
        });
    }

    private void checkIfCalledOnValidThread() {
        // Any other thread gets an IllegalStateException.
        if (Thread.currentThread() != this.handler.getLooper().getThread()) {
            throw new IllegalStateException("URtc WebSocketChannelClient checkIfCalledOnValidThread: WebSocket method is not called on valid thread");
        }
    }

    public static enum ConnectionState {
        NEW,
        CONNECTED,
        CLOSED,
        ERROR;

        private ConnectionState() {
        }
    }

    /**
     * Callbacks run on the socket's thread; each logs there and posts its state work to the
     * handler.
     */
    private class WebSocketObserver extends SocketHandler {
        public WebSocketObserver() {
        }

        @Override
        public void onOpen() {
            AppLog.info(TAG,"URtc WebSocketChannelClient WebSocketObserver: WebSocket connection opened to: " + WebSocketChannel.this.wsUrl);
            WebSocketChannel.this.handler.post(new Runnable() {
                public void run() {
                    // Only NEW becomes CONNECTED. If disconnect ran before the open arrived, the
                    // socket is closed instead, and in ERROR the open is ignored.
                    if (WebSocketChannel.this.state == WebSocketChannel.ConnectionState.NEW) {
                        WebSocketChannel.this.state = WebSocketChannel.ConnectionState.CONNECTED;
                        WebSocketChannel.this.events.onConnected();
                    } else if (WebSocketChannel.this.state == WebSocketChannel.ConnectionState.CLOSED) {
                        WebSocketChannel.this.webSocket.disconnect();
                    }
                }
            });
        }

        @Override
        public void onTextMessage(String payload) {
            AppLog.info(TAG,"URtc WebSocketChannelClient onTextMessage: WSS->C: " + payload);
            final String message = payload;
            WebSocketChannel.this.handler.post(new Runnable() {
                public void run() {
                    // Messages arriving in any state but CONNECTED are dropped.
                    if (WebSocketChannel.this.state == WebSocketChannel.ConnectionState.CONNECTED) {
                        WebSocketChannel.this.events.onMessage(message);
                    }

                }
            });
        }

        @Override
        public void onClose(final int code, final String reason) {
            AppLog.info(TAG,"URtc WebSocketChannelClient WebSocket connection closed. Code: " + code + ". Reason: " + reason + ". State: " + WebSocketChannel.this.state);
            // Signalled directly rather than through the handler, because disconnect may be
            // blocking that thread while it waits.
            synchronized(WebSocketChannel.this.closeLock) {
                WebSocketChannel.this.closeReceived = true;
                WebSocketChannel.this.closeLock.notify();
            }

            WebSocketChannel.this.handler.post(new Runnable() {
                public void run() {
                    // Only a close the channel did not start itself reaches onClosed, as
                    // disconnect already set CLOSED.
                    if (WebSocketChannel.this.state != WebSocketChannel.ConnectionState.CLOSED) {
                        WebSocketChannel.this.state = WebSocketChannel.ConnectionState.CLOSED;
                        WebSocketChannel.this.events.onClosed();
                    }

                }
            });
        }
    }

    /**
     * All four are invoked from tasks posted to the handler, so they run on its thread.
     */
    public interface SignalingEvents {
        void onConnected();

        void onClosed();

        void onMessage(String payload);

        void onError(String description);
    }
}
