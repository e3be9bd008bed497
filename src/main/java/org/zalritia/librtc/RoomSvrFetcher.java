/*
 * Chooses a signalling server for a real-time room and checks SDK authorization. A worker
 * HandlerThread resolves the environment's host to all of its addresses and runs one UDP probe per
 * address on a six-thread pool, with the whole batch bounded by 1500 ms. It then reports the
 * lowest-RTT "addr&rtt&name" result, tagged "&true", and the rest, tagged "&false", to the
 * listener, or a fixed fallback entry when nothing usable came back. Static helpers build and
 * verify channel keys through ChannelKeyGen, and the auth check sends such a key over HTTP and
 * sets a flag from the reply. The running flag and the tasks list are shared between the caller's
 * thread and the worker thread.
 */
package org.zalritia.librtc;

import android.os.Handler;
import android.os.HandlerThread;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import go.AppLog;
import go.ChannelKeyGen;
import go.ChannelKeyGen.KeyInfo;
import go.HttpRequest;
import go.HttpRequest.HttpCallback;
import gh.Base64Codec;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RoomSvrFetcher {
    private static final String TAG = "URtcRoomSvrFetcher";
    /**
     * Number of sends in one probe round; a proxy redirect reply also uses up one of them.
     */
    private static final int MAX_TRIES = 3;

    private static final String INTO_HOST = "into.rtc.example";
    private static final String TEST_HOST = "test.rtc.example";
    private static final String WS_SERVER_ADDR = "ws.rtc.example:8000";
    private static final String TEST_SERVER_ADDR = "test.rtc.example:8001";

    private static String AUTH_URL = "https://api.rtc.example/public/urtc/check";

    /**
     * The constructor picks one port and host pair from mode: 0 selects PROD_PORT with INTO_HOST,
     * and any other value selects TEST_PORT with TEST_HOST.
     */
    private final int PROD_PORT = 2050;
    private final int TEST_PORT = 2051;
    /**
     * Bounds the whole invokeAll wait. It is shorter than the 2000 ms receive timeout in probe, so
     * a probe whose server stays silent past 1500 ms is reported as cancelled instead of reaching
     * its retry or fallback path.
     */
    private final int TIMEOUT_MS = 1500;

    /**
     * Null or negative roomId becomes channel 0, and null or negative ttl becomes 0; for example
     * roomId -5 and ttl null generate with channel 0 and ttl 0. The nonce comes from a fresh
     * SecureRandom and the timestamp is Unix seconds. An empty string is returned if generation
     * throws.
     */
    public static String getChannelKey(String appId, String appSecret, Integer userId, Long roomId, Integer ttl, int mode) {

        int nonce = new SecureRandom().nextInt();
        // Truncated to int seconds, the same unit checkKey compares expireTime against.
        int timeStampSec = (int) (System.currentTimeMillis() / 1000);
        Long channelName = roomId;
        if (roomId == null || roomId < 0) {
            channelName = 0L;
        }
        Integer ttl2 = ttl;
        if (ttl == null || ttl < 0) {
            ttl2 = 0;
        }
        String result = "";
        try {
            result = ChannelKeyGen.generate(appId, appSecret, String.valueOf(userId), timeStampSec, nonce, channelName, ttl2, mode);
        } catch (Exception ex) {
            AppLog.e(TAG, "URtc URtcRoomSvrFetcher getChannelKey: exception = " + userId + ex.toString());
        }
        return result;
    }

    /**
     * Returns 1 when the key regenerates identically and is not expired, -1 when it matches but
     * has expired, and 0 on a mismatch or any exception. roomId must be normalized exactly as in
     * getChannelKey, otherwise a valid key would not match.
     */
    public static Integer checkKey(String channelKey, String appSecret, Integer userId, Long roomId, int mode) {
        try {
            ChannelKeyGen parser = new ChannelKeyGen();
            parser.parse(channelKey);
            KeyInfo keyInfo = parser.getKeyInfo();
            byte[] decoded = new Base64Codec().decode(keyInfo.encoded);
            // Decoded with the platform default charset.
            String appId = new String(decoded);

            Long channelName = roomId;
            if (roomId == null || roomId < 0) {
                channelName = 0L;
            }
            // Reuses the key's own timestamp, nonce and expireTime, so only appSecret, userId,
            // roomId, mode or the embedded appId can make the regenerated key differ.
            String result = ChannelKeyGen.generate(appId, appSecret, String.valueOf(userId), keyInfo.timestamp, keyInfo.nonce, channelName, keyInfo.expireTime, mode);

            if (channelKey.equals(result)) {
                // An expireTime of 0 or less skips the expiry check; for example expireTime 100
                // with a current time of 200 returns -1.
                if (keyInfo.expireTime > 0) {
                    int currentTime = (int) (System.currentTimeMillis() / 1000);
                    if (keyInfo.expireTime < currentTime) {
                        return -1;
                    }
                }
                return 1;
            }
            AppLog.e(TAG, "URtc URtcRoomSvrFetcher checkKey: failed = " + userId);

        } catch (Exception ex) {
            AppLog.e(TAG, "URtc URtcRoomSvrFetcher checkKey: exception = " + userId + ex.toString());
        }
        return 0;
    }

    /**
     * Turns each pair of characters into one signed byte and prints them comma-separated; for
     * example "ff10" prints "-1,16,". The input length must be even. A character not in HEX_CHARS
     * gives indexOf -1, which masks to 15, so 'F' reads the same as 'f'.
     */
    private static void printHex(String prompt, String signedMessage) {
        StringBuffer sb = new StringBuffer();
        int length = signedMessage.length();
        int index = 0;
        while (index < length) {
            sb.append((byte) (((HEX_CHARS.indexOf(signedMessage.charAt(index)) & 0xf) << 4) | (HEX_CHARS
                    .indexOf(signedMessage.charAt(index + 1)) & 0xf)));
            sb.append(",");
            index += 2;
        }
        System.out.println(prompt + sb.toString());
    }

    /**
     * Prints every byte as a signed decimal followed by a space.
     */
    public static void printBytes(String prompt, byte[] mac) {
        StringBuffer sb = new StringBuffer();
        for (int index = 0; index < mac.length; index++) {
            sb.append(mac[index]);
            sb.append(" ");
        }
        System.out.println(prompt + sb.toString());
    }

    /**
     * Called on the worker thread. Each finished test calls onServerSelected and then onResults
     * once; onFailure is never called from the shown code.
     */
    public interface RoomSvrListener {
        void onServerSelected(Observers.ConstraintsHolder constraintsHolder);

        void onResults(List<String> results);

        void onFailure(String errorReason);
    }

    private HandlerThread workerThread = null;
    private final Handler handler;
    private final RoomSvrListener listener;
    private int port;
    private String host;
    private int env = 0;  // 0 prod  1 test env

    private enum RoomState {
        NEW,
        TESTING,
        SUCCESS,
        TIMEOUT
    }

    private RoomState state;


    /**
     * Each instance starts its own HandlerThread, so tests on one instance run one after another
     * on its looper.
     */
    public RoomSvrFetcher(RoomSvrListener listener, int mode) {
        env = mode;
        if (env == 0) {
            port = PROD_PORT;
            host = INTO_HOST;
        } else {
            port = TEST_PORT;
            host = TEST_HOST;
        }
        this.listener = listener;
        state = RoomState.NEW;
        workerThread = new HandlerThread(TAG);
        workerThread.start();
        this.handler = new Handler(workerThread.getLooper());
    }

    /**
     * Pool shutdown is posted so it runs after any test already queued. quitSafely lets queued
     * messages finish, but a test posted after this is not run.
     */
    public void stop() {
        handler.post(pool::shutdown);
        workerThread.quitSafely();
    }

    /**
     * The running flag stops a second test from being queued while one is pending; the worker
     * resets it at the end.
     */
    public void startRttTest() {
        if (running) {
            return;
        }
        running = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Leftover tasks make the test return without calling the listener.
                if (tasks.size() > 0) {
                    running = false;
                    return;
                }
                boolean useLab = false;

                AppLog.i(TAG, "URtc URtcRoomSvrFetcher startRoomSvrRttTest: RequestIpArrayOfUrl = " + host);
                state = RoomState.TESTING;
                try {
                    // DNS runs on the worker thread. If resolution fails, tasks stays empty,
                    // invokeAll returns no futures, and the fallback branch below is used.
                    InetAddress[] addresses = InetAddress.getAllByName(host);
                    for (int i = 0; i < addresses.length; i++) {

                        if (addresses[i] == null) {
                            AppLog.e(TAG, "URtc URtcRoomSvrFetcher startRoomSvrRttTest: mAddr[j] == null");
                            continue;
                        }
                        if (addresses[i].getHostAddress() == null) {
                            AppLog.e(TAG, "URtc URtcRoomSvrFetcher startRoomSvrRttTest: mAddr[j].getHostAddress() == null");
                            continue;
                        }
                        AppLog.e(TAG, "URtc URtcRoomSvrFetcher startRoomSvrRttTest: i " + i + " server " + addresses[i].getHostAddress());
                        // useLab is always false here, so every probe sends "reqServer".
                        tasks.add(new RttTask(useLab, addresses[i], port, listener, env));
                    }
                } catch (Exception ex) {
                    AppLog.e(TAG, "URtc URtcRoomSvrFetcher startRoomSvrRttTest: ex = " + ex.toString());
                }
                List<String> results = new ArrayList<String>();
                try {
                    // Blocks for at most TIMEOUT_MS in total. Unfinished probes are cancelled, and
                    // their get throws CancellationException. A probe that threw surfaces as
                    // ExecutionException. Identical result strings from two addresses are kept
                    // only once.
                    List<Future<String>> futures = pool.invokeAll(tasks, TIMEOUT_MS, TimeUnit.MILLISECONDS);
                    for (Future<String> future : futures) {
                        try {
                            if (!results.contains(future.get()))
                                results.add(future.get());
                        } catch (ExecutionException e) {
                            AppLog.e(TAG, "ExecutionException");
                        } catch (CancellationException ex) {
                            AppLog.e(TAG, "CancellationExceptiontimeout");
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The first pass finds the index of the lowest-RTT three-field entry, and on a tie
                // the earliest one wins. For example ["a&40&x","b&25&y"] gives index 1 and
                // shortest 25. If no entry has three fields, index stays 0.
                int shortest = Integer.MAX_VALUE;
                int index = 0;
                for (String seg : results) {
                    AppLog.e(TAG, "result seg " + seg);
                    String[] result = seg.split("&");
                    if (result.length == 3) {
                        String addr = result[0];
                        int time = Integer.parseInt(result[1]);
                        String name = result[2];
                        if (time < shortest) {
                            index = results.indexOf(seg);
                            shortest = time;
                        }
                    }
                }
                String bestAddr = null;
                List<String> bestAddresses = new ArrayList<String>();
                // The second pass tags every three-field entry, matching the chosen one by the
                // same String instance taken from results. The example above becomes
                // ["a&40&x&false","b&25&y&true"], with bestAddr "b".
                for (String seg : results) {
                    String[] result = seg.split("&");
                    if (result.length == 3) {
                        String addr = result[0];
                        int time = Integer.parseInt(result[1]);
                        String name = result[2];
                        if (seg == results.get(index)) {
                            bestAddresses.add(seg + "&true");
                            bestAddr = addr;
                        } else {
                            bestAddresses.add(seg + "&" + Boolean.toString(false));
                        }
                    }
                }
                // When nothing usable was found, env 0 selects WS_SERVER_ADDR. Otherwise
                // onServerSelected receives TEST_HOST while the result list holds
                // TEST_SERVER_ADDR. Both fallbacks are listed with RTT 50.
                if (!bestAddresses.isEmpty() && bestAddr != null) {
                    listener.onServerSelected(new Observers.ConstraintsHolder(bestAddr));
                    listener.onResults(bestAddresses);
                } else {
                    if (env == 0) {
                        listener.onServerSelected(new Observers.ConstraintsHolder(WS_SERVER_ADDR));
                        bestAddresses.add(WS_SERVER_ADDR + "&50&默认&true");
                        listener.onResults(bestAddresses);
                    } else {
                        listener.onServerSelected(new Observers.ConstraintsHolder(TEST_HOST));
                        bestAddresses.add(TEST_SERVER_ADDR + "&50&默认&true");
                        listener.onResults(bestAddresses);
                    }
                }
                // Clearing tasks lets the next test pass the size check, and running is reset
                // last.
                tasks.clear();
                running = false;
            }
        });
    }

    /**
     * Set on the caller's thread in startRttTest and reset on the worker thread.
     */
    private boolean running = false;
    /**
     * Only the HTTP success callback sets this, and nothing shown resets it to false.
     */
    private boolean authorized = false;

    /**
     * With six threads, more than six resolved addresses queue behind the first six inside the
     * same 1500 ms budget.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(6);
    /**
     * Filled, run and cleared on the worker thread.
     */
    List<RttTask> tasks = new ArrayList<RttTask>();

    @NBSInstrumented
    private static class RttTask implements Callable<String> {
        private boolean lab;
        private InetAddress address;
        private int port;
        private RoomSvrListener listener;
        private int mode = 0;

        RttTask(boolean lab, InetAddress addr, int port, RoomSvrListener listener, int mode) {
            this.lab = lab;
            this.address = addr;
            this.port = port;
            this.listener = listener;
            this.mode = mode;
        }

        @Override
        public String call() throws Exception {
            return probe();
        }

        /**
         * Sends a JSON request and waits for the reply. A reply naming a proxyRServer makes the
         * next try go to that proxy after 200 ms, with rServerAddr set to the proxy. A reply with
         * signalServer supplies addr and name. If all MAX_TRIES receives time out, the fixed
         * fallback string is returned. Socket or parse errors are logged and end in the
         * IOException below.
         */
        public String probe() throws Exception {
            int rtt = 0;
            String name = null;
            String addr = null;
            String proxyAddr = null;
            int send_count = 0;
            DatagramSocket udpSocket = null;
            boolean revResponse = false;
            try {
                udpSocket = new DatagramSocket();
                udpSocket.setSoTimeout(2000); // set the timeout in millisecounds.

                // This runs at most one pass: a successful reply breaks out with revResponse true,
                // and a failed pass returns.
                while (!revResponse) {
                    for (int j = 0; j < MAX_TRIES; j++) {
                        send_count++;
                        try {
                            AppLog.i(TAG, "URtc URtcRoomSvrFetcher doRttTest !revResponse && send_count < MAXNUM Test2 " + Integer.toString(send_count));

                            InetAddress dstIP = address;
                            int dstPort = port;

                            JSONObject json = new JSONObject();
                            if (lab) {
                                json.put("cmd", "reqLabServer");
                            } else {
                                json.put("cmd", "reqServer");
                            }

                            if (proxyAddr != null) {
                                json.put("rServerAddr", proxyAddr);
                                AppLog.e(TAG, "proxyServerAddress " + proxyAddr);
                                // The proxy address must be "host:port". Any other form throws,
                                // the generic catch handles it, and addr stays null.
                                dstIP = InetAddress.getByName(proxyAddr.split(":")[0]);
                                dstPort = Integer.parseInt(proxyAddr.split(":")[1]);
                            } else {
                                json.put("rServerAddr", address.getHostAddress() + ":" + String.valueOf(port));
                            }
                            // pid is the current millis as text and seq is always 1.
                            json.put("pid", String.valueOf(System.currentTimeMillis()));
                            json.put("seq", 1);
                            json.put("sendTime", System.currentTimeMillis());

                            byte[] b = NBSJSONObjectInstrumentation.toString(json).getBytes();
                            DatagramPacket dataPacket = new DatagramPacket(b, b.length, dstIP, dstPort);
                            // A reply longer than 10240 bytes is truncated before parsing.
                            byte[] buffer = new byte[10240];
                            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                            udpSocket.send(dataPacket);
                            // receive waits up to 2000 ms. Its SocketTimeoutException is an
                            // InterruptedIOException, caught below, so the loop moves on to the
                            // next try.
                            udpSocket.receive(packet);

                            byte data[] = packet.getData();
                            int length = packet.getLength();

                            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(new String(data, 0, length));
                            // 获取proxy server地址
                            if (jsonObject.has("proxyRServer")) {
                                proxyAddr = jsonObject.getJSONObject("proxyRServer").getString("serverAddr");
                                AppLog.e(TAG, "update proxyServerAddress " + proxyAddr);
                                if (proxyAddr != null) {
                                    Thread.sleep(200);
                                    continue;
                                }
                            }

                            if (jsonObject.has("signalServer")) {
                                JSONObject signalServer = jsonObject.getJSONObject("signalServer");
                                addr = signalServer.getString("serverAddr");
                                name = signalServer.getString("name");
                            }
                            // The RTT uses the server's echo of sendTime, measured against this
                            // device's clock. Without an echo a flat 500 ms is used.
                            if (jsonObject.has("sendTime"))
                                rtt = (int) (System.currentTimeMillis() - jsonObject.getLong("sendTime"));
                            else
                                rtt = 500;
                            revResponse = true;
                            break;
                        } catch (InterruptedIOException e) {
                            AppLog.e(TAG, "URtc URtcRoomSvrFetcher doRttTest: SocketException Time out," + (MAX_TRIES - j - 1) + " more tries... mAddr = " + address);
                        }
                    }
                    // name is still null here, so mode 0 returns WS_SERVER_ADDR followed by
                    // "&1000&null". At 1000 ms this ranks behind any real reply faster than that.
                    if (revResponse != true) {
                        AppLog.e(TAG, "URtc URtcRoomSvrFetcher signalServer cannot be found from the addr:" + address.toString() + ":" + port);
                        String signalServer;
                        if (mode == 0) {
                            signalServer = WS_SERVER_ADDR + "&1000&" + name;
                        } else {
                            signalServer = TEST_SERVER_ADDR + "&1000&" + name;
                        }
                        return signalServer;
                    }
                }
            } catch (SocketException e) {
                AppLog.e(TAG, "URtc URtcRoomSvrFetcher doRttTest: SocketException ex = " + e.toString());
                e.printStackTrace();
            } catch (UnknownHostException e) {
                AppLog.e(TAG, "URtc URtcRoomSvrFetcher doRttTest: UnknownHostException ex = " + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                AppLog.e(TAG, "URtc URtcRoomSvrFetcher doRttTest: IOException ex = " + e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                AppLog.e(TAG, "URtc URtcRoomSvrFetcher doRttTest: Exception ex = " + e.toString());
                e.printStackTrace();
            } finally {
                if (udpSocket != null) {
                    udpSocket.close();
                }
            }

            // This is reached after a reply without signalServer or after a caught exception. The
            // throw shows up in startRttTest as an ExecutionException.
            if (addr == null) {
                throw new IOException("signalServer address not available from " + address);
            }
            String out = "";
            out += addr + "&";
            out += rtt + "&";
            out += name;
            return out;
        }
    }

    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * Builds a token with ttl 0 and mode 2 and sends it both as the POST body and as a header. The
     * check is asynchronous, and authorized becomes true only when the reply's code equals
     * "00000000"; a failure leaves the flag unchanged. uid and roomId must not be null here,
     * because their toString is called for the headers even though getChannelKey accepts null.
     */
    public void startSdkAuthCheck(String appId, String secret, Integer uid, Long roomId) {
        String token = getChannelKey(appId, secret, uid, roomId, 0, 2);
        HttpRequest httpRequest = new HttpRequest("POST", AUTH_URL, token, new HttpCallback() {
            @Override
            public void onFailure(String reason) {
                AppLog.e(TAG, "URtc URtcRoomSvrFetcher StartSDKAuthCheck: Status report to crystal server fail: " + reason);
            }

            @Override
            public void onSuccess(String reason) {
                AppLog.i(TAG, "URtc URtcRoomSvrFetcher StartSDKAuthCheck: Auth check success: " + reason);
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(reason);
                    // A reply without "code", or one that is not JSON, throws and is only printed.
                    String statusCode = jsonObject.get("code").toString();
                    if (statusCode.equals("00000000"))
                        authorized = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        httpRequest.setContentType("application/x-www-form-urlencoded; charset=utf-8");
        httpRequest.setHeader("Accept", "application/json");
        httpRequest.setHeader("a", "1");
        httpRequest.setHeader("token", token);
        httpRequest.setHeader("v", "1");
        httpRequest.setHeader("p", "1");
        httpRequest.setHeader("t", "1");
        httpRequest.setHeader("userId", uid.toString());
        httpRequest.setHeader("roomId", roomId.toString());

        httpRequest.send();
    }

    /**
     * Each character's index in this string is its nibble value for printHex; only lowercase
     * letters are listed.
     */
    private static String HEX_CHARS = "0123456789abcdef";

}
