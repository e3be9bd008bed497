/*
 * Builds one Retrofit service over an instrumented OkHttp client and exposes each backend call as
 * a method that takes plain arguments and an HttpCallback. Every call starts from a fresh
 * parameter map. That map holds the common fields and, for all but joinRoom, the session's user id
 * and token. The method copies the map, adds its own extra arguments to the copy only, signs the
 * copy with ParamEncoder and puts the signature into the original map. The original map and the
 * extra arguments then go to the matching ApiService method. enqueueRequest posts the outcome to
 * the main thread and turns the Result body's code into onSuccess or onFailure.
 */
package com.kk.opencommon.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.util2.AppProvider;
import app.util2.BaseApp2;
import app.util2.Logger;
import util.ParamEncoder;
import app.util2.UserSession;

import app.webtools.Md5Util;

import com.kk.opencommon.bean.IMUser;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.NoticeListBack;
import com.kk.opencommon.bean.OssBack;
import com.kk.opencommon.bean.RoomInfo;
import com.kk.opencommon.bean.VersionBack;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@NBSInstrumented
public class ApiManager {
    public static final String TAG = "RetrofitManager";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance; reset() sets it back to null.
     */
    private static volatile ApiManager instance;
    private ApiService service;

    public static final String KEY_PLATFORM = "a";
    public static final String KEY_VERSION = "v";
    public static final String KEY_PLATFORM_TYPE = "p";
    public static final String KEY_TIMESTAMP = "t";
    public static final String KEY_SIGN = "s";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_ROOM_ID = "roomId";
    public static final String KEY_USER_NO = "userNo";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_PORTRAIT = "portrait";
    public static final String KEY_WEB_VERSION = "webVersion";


    /**
     * Ten seconds, applied separately to the connect, read and write timeouts.
     */
    public static final int TIMEOUT_MS = 10 * 1000;
    private OkHttpClient client;

    /**
     * Handler on the main looper that every HttpCallback method is posted through, so callers get
     * results on the main thread; it is created once and kept when reset() rebuilds the client.
     */
    private Handler mainHandler;

    private ApiManager() {
        initRetrofit();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a manager.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the stack in this order: main handler if missing, a body-level logging interceptor,
     * the client with its timeouts, then Retrofit with Gson conversion and the service proxy. Both
     * the constructor and reset() run it.
     */
    private void initRetrofit() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(ApiManager::logRequest);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        // The builder passes this instanceof check, so the client comes from
        // NBSOkHttp3Instrumentation.builderInit rather than a plain build().
        client = builder instanceof OkHttpClient.Builder ?
                NBSOkHttp3Instrumentation.builderInit(builder) : builder.build();

        // The base URL is read from ServerConfig only here, so a later change takes effect only
        // after reset() rebuilds Retrofit.
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(ServerConfig.ServerAddress.SERVER.getCurrentUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    private static void logRequest(String message) {
        if (!TextUtils.isEmpty(message)) {
            Logger.logDebug(TAG, "request " + message);
        }
    }

    /**
     * Returns a new map on every call, so request methods can add keys without affecting other
     * requests; the timestamp is the current time in milliseconds as decimal text.
     */
    private Map<String, String> buildBaseParams() {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_PLATFORM, "1");
        params.put(KEY_PLATFORM_TYPE, "2");
        params.put(KEY_VERSION, "1");
        params.put(KEY_TIMESTAMP, System.currentTimeMillis() + "");
        return params;
    }

    /**
     * Adds the session's user id, turned into text, and the token exactly as UserSession returns
     * it, on top of the base fields.
     */
    private Map<String, String> buildUserParams() {
        Map<String, String> params = buildBaseParams();
        params.put(KEY_USER_ID, UserSession.getInstance().getUserId() + "");
        params.put(KEY_TOKEN, UserSession.getInstance().getUserToken());
        return params;
    }

    /**
     * 获取用户token
     */
    public void joinRoom(String authKey, int roomId, String userNo, String nickname, String portrait,
                         HttpCallback<KCUser> callback) {
        // Unlike the other calls, starts from the base fields without the session's user id and
        // token, and puts the given authKey in the token slot.
        Map params = buildBaseParams();
        params.put(KEY_TOKEN, authKey);
        params.put(KEY_ROOM_ID, roomId + "");

        // userNo always goes into the signed copy, and nickname and portrait only when non-empty,
        // but none of them go into params. They reach exchangeToken as separate arguments, so an
        // empty nickname is still passed there yet left out of the signature.
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        signParams.put(KEY_USER_NO, userNo);
        if (!TextUtils.isEmpty(nickname)) {
            signParams.put(KEY_NICKNAME, nickname);
        }
        if (!TextUtils.isEmpty(portrait)) {
            signParams.put(KEY_PORTRAIT, portrait);
        }
        String sign = ParamEncoder.encode(signParams);
        // Put in only after signing, so the signature never covers its own entry.
        params.put(KEY_SIGN, sign);

        Call<Result<KCUser>> call = service.exchangeToken(params, userNo, nickname, portrait);
        enqueueRequest(call, callback);
    }

    /**
     * 获取房间信息
     */
    public void getRoomInfo(int roomId, HttpCallback<RoomInfo> callback) {
        Map params = buildUserParams();
        params.put(KEY_ROOM_ID, roomId + "");

        // With no extra arguments here, the signed copy holds exactly the fields sent in params.
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        String sign = ParamEncoder.encode(signParams);
        params.put(KEY_SIGN, sign);

        Call<Result<RoomInfo>> call = service.getRoomInfo(params);
        enqueueRequest(call, callback);
    }

    /**
     * 获取IM用户信息
     */
    public void getImUser(int roomId, HttpCallback<IMUser> callback) {
        Map params = buildUserParams();
        params.put(KEY_ROOM_ID, roomId + "");

        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        String sign = ParamEncoder.encode(signParams);
        params.put(KEY_SIGN, sign);

        // The user id is passed again as its own argument; it is signed only through the userId
        // entry that buildUserParams already put in params.
        Call<Result<IMUser>> call = service.enterChatRoom(params, UserSession.getInstance().getUserId());
        enqueueRequest(call, callback);
    }

    /**
     * 获取用户类型
     */
    public void queryUser(int roomId, int queryUserId, HttpCallback<Integer> callback) {
        Map params = buildUserParams();
        params.put(KEY_ROOM_ID, roomId + "");

        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        signParams.put("queryUserId", queryUserId + "");
        String sign = ParamEncoder.encode(signParams);
        params.put(KEY_SIGN, sign);

        Call<Result<Integer>> call = service.getUserType(params, queryUserId + "");
        enqueueRequest(call, callback);
    }

    /**
     * 获取积分
     */
    public void getRoomPoint(int roomId, HttpCallback<Integer> callback) {
        Map params = buildUserParams();
        params.put(KEY_ROOM_ID, roomId + "");

        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        // Signed as the text "1" while getPoints below receives the int 1; the two must be changed
        // together or the signature no longer matches the value sent.
        signParams.put("pointType", "1");
        String sign = ParamEncoder.encode(signParams);
        params.put(KEY_SIGN, sign);

        Call<Result<Integer>> call = service.getPoints(params, 1);
        enqueueRequest(call, callback);
    }

    /**
     * 检测版本
     */
    public void checkVersion(String webVersion, HttpCallback<VersionBack> callback) {
        Map params = buildUserParams();

        BaseApp2.withAppInfo(appInfo -> {
            putPlatformId(params, appInfo);
        });

        // The copy is taken right after withAppInfo, so the overwritten platform value is signed
        // only if that callback has already run by this point.
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        signParams.put(KEY_WEB_VERSION, webVersion);
        String sign = ParamEncoder.encode(signParams);
        params.put(KEY_SIGN, sign);

        Call<Result<VersionBack>> call = service.getVersion(params, webVersion);
        enqueueRequest(call, callback);
    }

    private static void putPlatformId(Map params, AppProvider.AppInfo appInfo) {
        params.put(KEY_PLATFORM, appInfo.getLogoResId() + "");
    }

    /**
     * 赠送积分
     */
    public void givePoints(int roomId, int pointUserId, int points, HttpCallback<Object> callback) {
        Map params = buildUserParams();
        params.put(KEY_ROOM_ID, roomId + "");

        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        // pointType is 2 here, against 1 in getRoomPoint; pointUserId and points are signed as
        // text and passed to addPoints as ints with the same values.
        signParams.put("pointType", 2 + "");
        signParams.put("pointUserId", pointUserId + "");
        signParams.put("points", points + "");

        String sign = ParamEncoder.encode(signParams);
        params.put(KEY_SIGN, sign);

        Call<Result<Object>> call = service.addPoints(
                params, pointUserId, 2, points);
        enqueueRequest(call, callback);
    }

    /**
     * 获取公告列表
     */
    public void getNoticeList(int roomId, HttpCallback<NoticeListBack> callback) {
        Map params = buildUserParams();
        params.put(KEY_ROOM_ID, roomId + "");

        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        String sign = ParamEncoder.encode(signParams);
        params.put(KEY_SIGN, sign);

        Call<Result<NoticeListBack>> call = service.getNoticeList(params);
        enqueueRequest(call, callback);
    }

    /**
     * 公告消息回执
     */
    public void queryNotice(int roomId, int noticeId, HttpCallback<Object> callback) {
        Map params = buildUserParams();
        params.put(KEY_ROOM_ID, roomId + "");

        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        // A noticeId of zero or below is neither signed nor passed; replyNotice then gets null, so
        // the signature and the sent arguments stay consistent.
        if (noticeId > 0) {
            signParams.put("noticeId", noticeId + "");
        }
        String sign = ParamEncoder.encode(signParams);
        params.put(KEY_SIGN, sign);

        Call<Result<Object>> call = noticeId > 0 ? service.replyNotice(params, noticeId + "") : service.replyNotice(params, null);
        enqueueRequest(call, callback);
    }

    /**
     * 保存文件地址
     */
    public void saveFileUrl(int roomId, String fileUrl, HttpCallback<Object> callback) {
        Map params = buildUserParams();
        params.put(KEY_ROOM_ID, roomId + "");

        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        signParams.put("fileUrl", fileUrl);
        String sign = ParamEncoder.encode(signParams);
        params.put(KEY_SIGN, sign);

        Call<Result<Object>> call = service.addKeyPoint(params, fileUrl);
        enqueueRequest(call, callback);
    }

    /**
     * 请求 Oss 上传Token
     */
    public void requestOssUpload(int roomId, String fileName, HttpCallback<OssBack> callback) {
        Map params = buildUserParams();
        params.put(KEY_ROOM_ID, roomId + "");

        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        // The fixed fileType "4" and requestType "room" must match the literals passed to
        // getOssToken below, as must fileName.
        signParams.put("fileType", "4");
        signParams.put("fileName", fileName);
        signParams.put("requestType", "room");
        String sign = ParamEncoder.encode(signParams);
        params.put(KEY_SIGN, sign);

        Call<Result<OssBack>> call = service.getOssToken(params, "room", "4", fileName);
        enqueueRequest(call, callback);
    }


    /**
     * Shared by every request method: the call is enqueued asynchronously, and both the response
     * path and the failure path are posted to mainHandler. With a null callback the request still
     * runs, but its outcome is dropped.
     */
    private void enqueueRequest(Call call, final HttpCallback callback) {
        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                if (callback != null) {
                    mainHandler.post(() -> {
                        handleResponse(response, callback);
                    });
                }
            }

            // Runs on the main thread. For a successful HTTP response whose body is a Result, a
            // code of "0" calls onSuccess with data. A non-zero code such as "1001", an empty
            // code, or non-numeric text such as "abc" calls onFailure with that code and the
            // body's errorMsg.
            private void handleResponse(Response response, HttpCallback callback) {
                if (response != null && response.isSuccessful()) {
                    Object body = response.body();
                    // A null body, or one that is not a Result, calls neither onSuccess nor
                    // onFailure.
                    if (body != null && body instanceof Result) {
                        Result back = (Result) body;
                        String errorCode = back.code;
                        if (!TextUtils.isEmpty(errorCode)) {
                            try {
                                // Parsed as a long so that any numeric form of zero counts as
                                // success; non-numeric text throws a NumberFormatException that
                                // lands in the catch below.
                                long code = Long.parseLong(errorCode);
                                if (code == 0) {
                                    callback.onSuccess(back.data);
                                } else {
                                    callback.onFailure(errorCode, back.errorMsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFailure(errorCode, back.errorMsg);
                            }
                        } else {
                            callback.onFailure(errorCode, back.errorMsg);
                        }
                    }
                } else {
                    // For a non-2xx status, the status number, e.g. "500", becomes the error code
                    // and the HTTP message becomes the error text.
                    Logger.logWarn(TAG, "error => " + response.code());
                    callback.onFailure(response.code() + "", response.message());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (callback != null) {
                    mainHandler.post(() -> handleFailure(callback, t));
                }
            }

            private void handleFailure(HttpCallback callback, Throwable t) {
                // Network and conversion failures report the fixed code "-1" with the throwable's
                // message, which may be null.
                callback.onFailure("-1", t.getMessage());
            }
        });
    }

    /**
     * Concatenates all keys, then all values, in the map's iteration order, hashes the result with
     * Md5Util and appends the hash of authKey. For entries a=1 and t=5 visited in that order, the
     * first hash input is "at15". A null map gives an empty string.
     */
    public static String signParams(Map params, String authKey) {
        String sign = "";
        if (params != null) {
            StringBuilder keySb = new StringBuilder();
            StringBuilder valueSb = new StringBuilder();
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                keySb.append(key);
                valueSb.append(value);
            }
            String part1 = Md5Util.md5(keySb.toString() + valueSb.toString());
            String part2 = Md5Util.md5(authKey);
            sign = part1 + part2;
        }
        return sign;
    }

    /**
     * Clears the static instance, so the next getInstance() builds a fresh manager, and rebuilds
     * this object's client and service so that it reads the current server URL.
     */
    public void reset() {
        Logger.logInfo(TAG, "reInit");
        instance = null;
        initRetrofit();
    }

    public void checkUpdate(HttpCallback<AppVersion> callback) {
    }
}
