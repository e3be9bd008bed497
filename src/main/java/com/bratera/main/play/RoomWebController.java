/*
 * Connects a replay WebView and the app in both directions. Going out, setPlayBackDirection builds
 * a javascript: call into the page's window.WBSDK object, and callWebApi runs it. Coming in, the
 * page calls AndroidJS.onMessage with a JSON string, and a message keyed isShowPlayBackNav is
 * passed to the NavigationListener on the WebView's thread. onDestroy drops the listener, so later
 * page messages are ignored.
 */
package com.bratera.main.play;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.util2.Logger;
import app.util2.WebViewController;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web和app交互的WebViewController<br>
 */
public class RoomWebController extends WebViewController {

    public static final String TAG = "RoomWeb";
    final int sdkVersion = Build.VERSION.SDK_INT;
    private NavigationListener listener;

    public RoomWebController(Context context, WebView webView) {
        super(context, webView);

        // The page reaches JsBridge as window.AndroidJS, and only methods marked
        // @JavascriptInterface can be called from it.
        mWebView.addJavascriptInterface( new JsBridge(), "AndroidJS");
    }

    /**
     * 调用web端的setPlayBackDirection
     * @param isUp 传给web端的方向参数
     */
    public void setPlayBackDirection( boolean isUp) {
        // For isUp true the script is javascript:window.WBSDK.setPlayBackDirection(true).
        String code = "javascript:window.WBSDK.setPlayBackDirection(" + isUp + ")";
        callWebApi( code);
    }

    private void callWebApi(String script) {
        Logger.logInfo( TAG, "callWebApi api => " + script + ", isPageFinished = " + isPageFinished);
        if ( TextUtils.isEmpty( script)) {
            return;
        }

        // evaluateJavascript exists only from KITKAT on, so older devices run the script by
        // loading it as a javascript: URL.
        if ( sdkVersion < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl( script);
        } else {
            mWebView.evaluateJavascript( script, RoomWebController::onEvaluateResult);
        }
    }


    private @NBSInstrumented
    class JsBridge {
        public static final String SHOW_NAV_KEY = "isShowPlayBackNav";
        public static final String VALUE_KEY = "value";
        private boolean navVisible;
        private Gson gson = new Gson();
        private int version = 1;

        @JavascriptInterface
        public void onMessage( String params) {
            Logger.logInfo( TAG, "message -> " + params);
            // Messages are dropped while no listener is set, including after onDestroy.
            if ( TextUtils.isEmpty( params) || listener == null) return;
            try {
                JSONObject obj = NBSJSONObjectInstrumentation.init(params);
                String key = obj.optString( "key");
                if ( SHOW_NAV_KEY.equals( key)) {
                    // A missing or non-boolean value reads as false.
                    boolean value = obj.optBoolean( VALUE_KEY);
                    // JavascriptInterface calls arrive on a WebView background thread, so the
                    // listener is called through post. It is read again inside the posted block
                    // because onDestroy may have cleared it in the meantime.
                    mWebView.post( () -> {
                        NavigationListener l = listener;
                        if ( l != null) l.onShowPlayNavigation( value);
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.logWarn( TAG, e.getMessage());
            }
        }
    }

    private static void onEvaluateResult( String result) {
        // 执行结果不做处理
    }

    private String quote( String str) {
        return "'" + str + "'";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    public interface NavigationListener {
        void onShowPlayNavigation( boolean show);
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }
}
