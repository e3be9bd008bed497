/*
 * Central Retrofit layer: a singleton builds ApiService2 on the shared OkHttpClient with the
 * current environment's SERVER address and Gson conversion. enqueueCall is the path for API calls:
 * it fails fast when offline, moves every outcome onto the main thread, unwraps Result bodies and
 * turns error codes into messages through codeMap, which loadCodeMap fills from app settings. Some
 * error codes open dialogs on the top BaseActivity instead of reaching the caller. requestUrl is a
 * plain OkHttp GET outside this path, and reInit rebuilds the service after an environment switch.
 */
package com.kk.common.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.BaseApp;
import com.kk.common.Logger;
import com.kk.common.base.BaseActivity;

import app.util.Md5Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    public static final String TAG = "RetrofitManager";

    public static final int TIMEOUT_MS = 20000;

    public static final String appKey = "a";
    public static final String versionKey = "v";
    public static final String platformKey = "p";
    public static final String timeKey = "t";
    public static final String signKey = "s";
    public static final String userIdKey = "userId";
    public static final String tokenKey = "token";
    public static final String roomIdKey = "roomId";
    public static final String userNoKey = "userNo";
    public static final String nicknameKey = "nickname";
    public static final String portraitKey = "portrait";

    private static volatile RetrofitManager instance;
    /**
     * Main-looper handler; created only once and kept across reInit.
     */
    private Handler handler;
    protected ApiService2 apiService;
    /**
     * Error code to user-facing message; empty until loadCodeMap succeeds and emptied again by
     * every initRetrofit.
     */
    private HashMap<String, String> codeMap;

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

	/**
	 * Protected so a subclass can be built; construction at once builds the Retrofit service.
	 */
	protected RetrofitManager() {
		initRetrofit();
	}

	private void initRetrofit(){
	    if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
		OkHttpManager okHttpManager = OkHttpManager.getInstance();
        OkHttpClient okHttpClient = okHttpManager.getClient();

        // The base URL is taken only here, so after setEnv this service keeps the old host until
        // reInit runs.
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(EnvConfig.ServerUrl.SERVER.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService2.class);

        codeMap = new HashMap<>();
	}

    /**
     * On success the received map replaces codeMap's contents and is then cleared, so that map is
     * empty afterwards; on failure codeMap keeps what it had and only an error is logged.
     */
    public void loadCodeMap() {
        CommonApi.initRetrofit().getAppSettings(new ResponseCallback<HashMap<String, String>>() {
            @Override
            public void onSuccess(@NonNull HashMap<String, String> errorCodeMap) {
                if (errorCodeMap != null) {
                    codeMap.clear();
                    codeMap.putAll(errorCodeMap);
                    errorCodeMap.clear();
                }
            }
            @Override
            public void onFailure(String errorCode, String msg) {
                Logger.error(TAG, "no codeMap!!!");
            }
        });
    }

	/**
	 * A fresh map per call; the t entry is the current time in milliseconds as a decimal string.
	 */
	private Map<String , String> buildBaseParams(){
		Map<String, String> params = new HashMap<>();
		params.put(appKey, "1");//app类型
		params.put(versionKey, "1");//版本
		params.put(platformKey, "2");//平台
		params.put(timeKey, System.currentTimeMillis()+"");
		return params;
	}


    /**
     * 请求url，成功时回调响应体
     * @param url 请求地址
     * @param callback 成功时拿到响应体字符串
     */
	public void requestUrl(String url, ResponseCallback<String> callback){
	    // An empty url returns without any callback. The callback runs on OkHttp's worker thread,
	    // not the main thread; failures arrive as "-1" with an empty message, or as the HTTP
	    // status code with its message.
	    if(TextUtils.isEmpty(url)){
	        return;
        }
        Logger.debug(TAG, "requestUrl=>" + url);
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = OkHttpManager.getInstance().getClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(callback != null){
                    callback.onFailure("-1", "");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    // The body can be read only once; it is consumed here in full as a string.
                    String lastUrl = response.body().string();
                    if(callback != null){
                        callback.onSuccess(lastUrl);
                    }
                } else {
                    if(callback != null) {
                        callback.onFailure("" + response.code(), response.message());
                    }
                }
            }
        });
    }

    /**
     * retrofit call 扩展，在callback回调中会被切回主线程
     */
    protected void enqueueCall(retrofit2.Call call, ResponseCallback callback) {
        // With no network the callback fails at once, on the calling thread, with code "-2", and
        // the call is never enqueued. Otherwise every outcome is posted to the main handler; a
        // null callback means nothing is delivered.
        if(!AppUtils.isNetworkConnected()) {
            if(callback != null) {
                callback.onFailure("-2", "当前网络已断开，请重试");
            }
            return;
        }
        call.enqueue(new retrofit2.Callback() {

            @Override
            public void onResponse(retrofit2.Call call, retrofit2.Response response) {
                if(callback != null){
                    handler.post(() -> handleResponse(response,callback));
                }
            }
            private void handleResponse(retrofit2.Response response, ResponseCallback callback) {
                // isSuccessful is Retrofit's 2xx check; a 2xx body that is null or not a Result is
                // reported as "not expect result".
                if(response != null && response.isSuccessful()){
                    Object object = response.body();
                    if(object != null) {
                        if (object instanceof Result) {
                            Result result = (Result) object;
                            if (result.success) {
                                callback.onSuccess(result.object);
                            } else {
                                // Message lookup order: codeMap entry, then the server's msg, then
                                // the generic string resource; a code absent from codeMap with an
                                // empty msg gives the caller the resource text.
                                String errorDes = codeMap.get(result.errorCode);
                                if (TextUtils.isEmpty(errorDes)) {
                                    errorDes = result.msg;
                                }
                                if (TextUtils.isEmpty(errorDes)) {
                                    errorDes = AppUtils.getStringById(R.string.kk_http_error_tip);
                                }

                                // For these codes and the upgrade code below, the caller's
                                // callback is never invoked, so its failure handling does not run;
                                // the dialog work is posted again to run after the current
                                // message.
                                if ("40000007".equals(result.errorCode)
                                        || "40000008".equals(result.errorCode)
                                        || "50005-auth-0101".equals(result.errorCode)) {
                                    handler.post(() -> handleTokenInvalid());
                                } else if ("50003-common-0301".equals(result.errorCode)) {
                                    handler.post(() -> showUpgradeDialog(result));
                                } else {
                                    callback.onFailure(result.errorCode, errorDes);
                                }
                            }
                        } else {
                            callback.onFailure("not expect result", AppUtils.getStringById(R.string.kk_http_error_tip));
                        }
                    }else{
                        callback.onFailure("not expect result", AppUtils.getStringById(R.string.kk_http_error_tip));
                    }
                }else{
                    // Non-2xx responses report the HTTP status code as a string with the generic
                    // message.
                    Logger.error(TAG, "error => " + response.code());
                    callback.onFailure(""+response.code(), AppUtils.getStringById(R.string.kk_http_error_tip));
                }
            }

            private void handleTokenInvalid() {
                // Only a BaseActivity on top gets the dialog; otherwise nothing happens.
                Activity activity = BaseApp.getInstance().getTopActivity();
                if(null != activity && activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showTokenInvalidDialog();
                }
            }

            private void showUpgradeDialog(Result result) {
                Activity activity = BaseApp.getInstance().getTopActivity();
                if(activity != null && activity instanceof BaseActivity) {
                    ((BaseActivity)activity).showApiUpgradeDialog(result.msg);
                }
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                // Transport failures print the trace and deliver "-1" with the generic message on
                // the main thread.
                if(callback != null){
                    t.printStackTrace();
                    handler.post(()-> notifyFailure(callback));
                }

            }

            private void notifyFailure(ResponseCallback callback) {
                callback.onFailure("-1", AppUtils.getStringById(R.string.kk_http_error_tip));
            }
        });
    }

    /**
     * sign方法
     *
     * @param requestParams 请求参数
     * @param secretKey 密钥
     * @return 签名
     */
    protected static String sign(Map requestParams, String secretKey) {
        // Null params give an empty string. Otherwise all keys are joined in iteration order, then
        // all values in the same order, and the MD5 hex of that text is followed by the MD5 hex of
        // secretKey. For a=1, t=5 iterated in that order the hashed text is "at15"; since a
        // HashMap's order follows hashing, the same pairs in another map type can give a different
        // signature.
        if (requestParams == null) {
            return "";
        }

        StringBuilder kNone = new StringBuilder();
        StringBuilder vAll = new StringBuilder();
        Set<Map.Entry<String, String>> params = requestParams.entrySet();

        //先拼接所有key，再拼接所有value
        for (Map.Entry<String, String> entry : params) {
            String key = entry.getKey();
            String value = entry.getValue();
            kNone.append(key);
            vAll.append(value);
        }
        String signParam = kNone.toString() + vAll.toString();
        return Md5Utils.md5Hex(signParam) + Md5Utils.md5Hex(secretKey);
    }

    /**
     * 重新初始化服务器地址等参数
     */
    public void reInit() {
        // Clears the static instance so the next getInstance creates a new manager, while this
        // object also rebuilds its own service against the current environment and empties
        // codeMap.
        Logger.debug(TAG, "reInit");
        instance = null;
        initRetrofit();
    }


}
