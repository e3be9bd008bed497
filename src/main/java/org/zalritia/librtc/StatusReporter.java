/*
 * Collects WebRTC statistics, keeps the latest converted set for an optional local HTTP endpoint,
 * and periodically posts a status bundle to reportUrl. All work runs on one HandlerThread per
 * instance. onStatsReport posts a task that converts reports into latestStats and appends the
 * caller's bean to pendingReports. reportTask runs reportStatus every 6 seconds, which wraps
 * device and SDK details around pendingReports, swaps in an empty array and posts postReport to
 * the same looper. start must come first, because onStatsReport drops input while running is
 * false.
 */
package org.zalritia.librtc;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import common.AppLog;
import common.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.StatsReport;

@NBSInstrumented
public class StatusReporter implements HttpServerRequestCallback {
    /**
     * Static and read only when start opens the server, so a new port takes effect only for later
     * start calls.
     */
    public static int serverPort = 8080;
    /**
     * Created when the class loads, so its handler thread starts then; the public constructor can
     * still make more instances, each with its own thread.
     */
    private static final StatusReporter INSTANCE = new StatusReporter();
    private static final String TAG = "URtcStatusReporter";

    /**
     * The newest converted report array and its stream name are written on the handler thread and
     * read by HTTP request handling, so both are always accessed together under statsLock.
     */
    private   JSONArray latestStats = null;
    private   Object statsLock = new Object();
    private String streamName = null;
    private String reportUrl = "http://stats.example:8080/rtc/crystal";
    /**
     * Beans gathered since the last report; touched only by tasks on the handler thread, which
     * serializes them without a lock.
     */
    private  JSONArray pendingReports;
    private String deviceModel = null;
    private String systemName = null;
    private String systemVersion = null;
    private String sdkVersion = null;
    private String appId = null;
    /**
     * Overwritten with the current time on each report, so it marks when that bundle was built.
     */
    private long startTime = 0;

    private boolean running = false;
    private  HandlerThread handlerThread = null;
    private final Handler handler;
    private AsyncHttpServer httpServer = new AsyncHttpServer();
    /**
     * Gates both starting and stopping the HTTP server; it starts false.
     */
    private boolean serverEnabled = false;

    // Sends the collected status every 6 seconds and reschedules itself.
    Runnable reportTask = new Runnable() {
         @Override
         public void run() {
              // The report runs before the reschedule, so the first bundle goes out as soon as
              // start posts the task.
              reportStatus();
              // The removeCallbacks call in stop removes this pending delayed post and so ends the
              // chain.
              handler.postDelayed(reportTask, 6 * 1000);
        }
    };

    public static StatusReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Each instance owns a started HandlerThread, and all conversion, bundling and sending is
     * serialized on its looper.
     */
    public StatusReporter() {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        pendingReports = new JSONArray();
    }

    /**
     * Each call posts reportTask again, so calling start twice without stop runs two six-second
     * chains until stop removes both.
     */
    public void start(String appId, String sdkVersion) {
         if (serverEnabled) {
             AppLog.info(TAG,"URtc URtcStatusReporter start: Starting http server...");
             httpServer.a("[\\d\\D]*", this);
             httpServer.b("[\\d\\D]*", this);
             // Listens on serverPort.
             httpServer.listen(serverPort);
         }
         this.appId = appId;
         this.sdkVersion = sdkVersion;

         // Device fields are read once here and repeated in every later bundle.
         this.deviceModel = Build.MODEL;
         this.systemName = "Android";
         this.systemVersion = Build.VERSION.RELEASE;

         try {
             handler.post(reportTask);
         } catch (Exception e) {
             AppLog.error(TAG,"URtc URtcStatusReporter start: Can not schedule statistics timer" + e);
         }
        // Set last, so stats arriving before this line are dropped.
        running = true;
    }

    public void stop() {
         if (serverEnabled) {
             AppLog.info(TAG,"URtc URtcStatusReporter stop: Stopping http server...");
             httpServer.a();
         }

         // Only queued copies of reportTask are removed; stats tasks already posted still run and
         // add to pendingReports.
         handler.removeCallbacks(reportTask);
         // Later onStatsReport calls are ignored, but latestStats and pendingReports keep their
         // contents for a later start.
         running = false;
    }

    private void sendResponse(AsyncHttpServerResponse response, JSONObject body) {
        // Every response carries Access-Control-Allow-Origin with value *, so browser pages from
        // any origin can read the JSON.
        response.d().b("Access-Control-Allow-Origin", "*");

        response.send(body);
    }

    /**
     * The id is read only for logging. The reply is {streamName: latestStats}, e.g.
     * {"cam0":[...]}, or {} before any stats arrive. A JSONObject without "id", or params of any
     * other type, ends the request with no reply sent.
     */
    private void handleDevicesRequest(Object params, AsyncHttpServerResponse response) {
        String id = null;
        if (params instanceof Multimap) {
            id = ((Multimap) params).a("id");
            AppLog.info(TAG, "URtc URtcStatusReporter handleDevicesRequest: [Multimap] id=" + id);
        } else if (params instanceof JSONObject) {
            try {
                AppLog.info(TAG, "URtc URtcStatusReporter handleDevicesRequest: " + params.toString());
                id = ((JSONObject) params).getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            AppLog.info(TAG, "URtc URtcStatusReporter handleDevicesRequest: [JSONObject] id=" + id);
        } else {
            AppLog.error(TAG, "URtc URtcStatusReporter handleDevicesRequest: Invalid request params");
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject();
            // Reading both fields under the lock keeps the name paired with the array stored
            // alongside it.
            synchronized (statsLock) {
                if (latestStats != null && streamName != null) {
                    jsonObj.put(streamName, latestStats);
                    AppLog.info(TAG, "URtc URtcStatusReporter handleDevicesRequest: mStreamName = " + streamName);
                }
            }
            sendResponse(response, jsonObj);
        } catch(JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replies {"error":"Invalid API"} for any unrecognised path; params are ignored.
     */
    private void handleInvalidRequest(Object params, AsyncHttpServerResponse response) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("error", "Invalid API");
            sendResponse(response, jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        Object params = null;
        String api = request.b();
        AppLog.info(TAG, "URtc URtcStatusReporter onRequest: " + api);

        // Only GET and POST are handled; any other method returns without sending a reply.
        if (request.k().equals("GET")) {
            params = request.c();
        } else if (request.k().equals("POST")) {
            String contentType = request.x_().b("Content-Type");
            if ("application/json".equals(contentType)) {
                params = request.g().d();
            } else {
                params = request.g().d();
            }
        } else {
            AppLog.info(TAG, "URtc URtcStatusReporter onRequest: Unsupported Method");
            return;
        }

        if (params != null) {
            AppLog.info(TAG, "URtc URtcStatusReporter onRequest: params = " + params.toString());
        }

        // The path must match exactly; anything else gets the invalid-API reply.
        switch (api) {
            case "/urtc/getrtcstats":
                handleDevicesRequest(params, response);
                break;
            default:
                handleInvalidRequest(params, response);
                break;
        }
    }

    /**
     * Maps each report to {id, type, timestamp, values}, leaving out values when the report has
     * none. A later value with a repeated name replaces the earlier one. A failed put still
     * appends the partly filled object.
     */
    private JSONArray convertReports(StatsReport[] reports) {
        JSONArray reportsArray = new JSONArray();
        for (StatsReport report: reports) {
            JSONObject bean = new JSONObject();
            try {
                bean.put("id", report.id);
                bean.put("type", report.type);
                bean.put("timestamp", report.timestamp);
                if (report.values.length > 0) {
                    JSONObject values = new JSONObject();
                    for (StatsReport.Value value: report.values) {
                        values.put(value.name, value.value);
                    }
                    bean.put("values", values);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            reportsArray.put(bean);
        }

        return reportsArray;
    }

    /**
     * Called from reportTask on the handler thread; if a put fails, the partly filled bundle is
     * still posted.
     */
    private void reportStatus() {
        JSONObject statusBean = new JSONObject();;

        try {
            if (pendingReports.length() < 0) {
                return;
            }
            startTime = System.currentTimeMillis();
            statusBean.put("deviceName", deviceModel);
            statusBean.put("systemName", systemName);
            statusBean.put("systemVersion", systemVersion);
            statusBean.put("sdkVersion", sdkVersion);
            statusBean.put("appId", appId);
            statusBean.put("startTime", startTime);
            statusBean.put("array", pendingReports);

            // The bundle keeps the old array, and the fresh one collects beans for the next
            // interval.
            pendingReports = new JSONArray();
        } catch (Exception e) {
        }

        // Posting queues the send behind tasks already on the looper instead of sending inside
        // reportTask.
        handler.post(() -> postReport(statusBean));
    }

    /**
     * Serializes the bundle as a JSON body and adds Content-Length and a SendTime header in epoch
     * milliseconds.
     */
    private void postReport(JSONObject report) {
        HttpRequest reporter = new HttpRequest(
                "POST",
                reportUrl,
                (report instanceof JSONObject)? NBSJSONObjectInstrumentation.toString(report) : report.toString(),
                new HttpRequest.HttpCallback() {
                    @Override
                    public void onFailure(String error) {
                        // A failed send is only logged; its beans are not requeued, since
                        // pendingReports was already replaced.
                        AppLog.error(TAG,
                                "URtc URtcStatusReporter postReportToCrystalSvr: Status report to crystal server fail: " + error
                        );
                    }

                    @Override
                    public void onSuccess(String data) {
                    }
                }
        );
        reporter.setContentType("application/json; charset=utf-8");
        // Serialized again the same way as the body, only to measure it for Content-Length.
        String postReport = (report instanceof JSONObject)? NBSJSONObjectInstrumentation.toString(report) : report.toString();
        int reportLength = postReport.length();
        String contentLength = String.valueOf(reportLength) ;
        reporter.addHeader("Content-Length", contentLength);
        String sendTime = String.valueOf(System.currentTimeMillis());
        reporter.addHeader("SendTime", sendTime);
        reporter.execute();
    }

    /**
     * reportId is not read, and reports are converted on the handler thread rather than on the
     * caller's.
     */
    public void onStatsReport(
            final Integer reportId,
            final String streamName,
            final StatsReport[] reports,
            JSONObject reportStatsBean) {
         if (!running) {
             return;
         }

        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONArray array = convertReports(reports);
                synchronized(statsLock) {
                    latestStats = array;
                    StatusReporter.this.streamName = streamName;
                }
                // Appended without the lock, as pendingReports is used only on this thread.
                pendingReports.put(reportStatsBean);
            }
        });
    }

    /**
     * Callback shape pairing a stream name with its raw reports.
     */
    public interface StatsListener {
        void onStats(String stream, StatsReport[] reports);
    }

}
