/*
 * Owns the single OkHttpClient shared by the app's requests: the lazily created singleton builds a
 * client with 20-second connect, read and write timeouts and passes the builder through the
 * instrumentation wrapper. Cancellation goes through the client's dispatcher, either for every
 * call or for calls whose request tag equals a given object. reset cancels everything and then
 * builds a fresh client, so any holder of the old client keeps using it. decodeUrl and logRequest
 * only shape URLs for log output.
 */
package com.kk.common.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kk.common.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**OkHttp基础初始化*/
@NBSInstrumented
public class OkHttpManager {

    private static final String TAG = "OkHttpManager";

    /**
     * Double-checked locking; volatile keeps other threads from seeing a partly built instance.
     */
    private static volatile OkHttpManager instance;
    private OkHttpClient client;
    private Handler mainHandler;

    public static final int TIMEOUT_MS = 20000;

    /**
     * 默认UTF-8
     */
    private static final String CHARSET = "UTF-8";

    private long lastResetTime;

    private OkHttpManager() {
        initClient();
    }

    public static OkHttpManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpManager.class) {
                if (instance == null) {
                    instance = new OkHttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call also makes a new main-looper handler and replaces the client field.
     */
    private void initClient() {
        mainHandler = new Handler(Looper.getMainLooper());
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);

        client =  NBSOkHttp3Instrumentation
                .builderInit(clientBuilder);
    }

    private static void logRequest(String url) {
        if (!TextUtils.isEmpty(url)) {
            Logger.info(TAG, "request "+decodeUrl(url));
        }
    }

    /**
     * 取消所有请求并重建client
     */
    public void reset() {
        // Cancelling first matters: after initClient the field points at the new client, and the
        // old dispatcher's calls could no longer be reached through it.
        cancelAll();
        initClient();
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     *  根据tag取消排队中和执行中的请求
     * @param tag 请求的tag
     */
    public void cancelByTag(Object tag) {
        // A null tag cancels nothing instead of matching untagged requests.
        if (tag == null) {
            return;
        }
        // Both queued and running calls are scanned; a match uses equals on the request's tag.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 取消所有请求
     */
    public synchronized void cancelAll() {
        client.dispatcher().cancelAll();
    }

    /**
     * 解码url用于日志输出
     *
     * @param url 待解码的url
     * @return 解码后的url，解码失败时返回原url
     */
    private static String decodeUrl(String url) {
        try {
            // A % not followed by two hex digits becomes %25 so the decoder does not throw, and +
            // becomes %2B so it stays a plus instead of turning into a space; for example "a%zz+b"
            // is rewritten to "a%25zz%2Bb" and decodes back to "a%zz+b".
            String temp = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            temp = temp.replaceAll("\\+", "%2B");
            return URLDecoder.decode(temp, CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
