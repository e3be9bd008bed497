/*
 * Wraps an X5 WebView. A static initializer sets up crash reporting, attaching the X5 crash extra
 * message to each report, and starts the X5 environment. Each instance then configures a given
 * WebView's settings and installs its own page and chrome clients. These clients keep every
 * navigation inside the WebView, refuse SSL errors and geolocation, and route popup windows back
 * into the managed view. Progress, title and page-finished events go to an optional
 * WebViewCallback set through setListener, and after release the WebView is destroyed and must not
 * be reused.
 */
package com.kk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class WebViewManager2 {

    private static final String TAG = "X5WebViewManager";

    /**
     * Meant to run once at process start, before any WebViewManager2 is built, so crash reports
     * and the X5 core are ready when the first WebView loads.
     */
    public static void initSdk(Context context) {
        //init bugly
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                String x5CrashInfo = com.tencent.smtt.sdk.WebView.getCrashExtraMessage(context);
                map.put("x5crashInfo", x5CrashInfo);
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int i, String s, String s1, String s2) {
                try {
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);
        //x5 sdk inited
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean b) {
                Logger.debug(TAG, "onViewInitFinished => " + b);
            }

            @Override
            public void onCoreInitFinished() {
                Logger.debug(TAG, "onCoreInitFinished");
            }
        });
    }

    /**
     * Installed by the constructor. It reads listener and writes pageFinished on this instance, so
     * callbacks that arrive after setListener reach the new listener.
     */
    WebViewClient webViewClient = new WebViewClient() {
        //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            //如果不需要其他对点击链接事件的处理返回true，否则返回false
            webView.loadUrl(s);
            // Returning true after loading in the same view means clicked links never leave this
            // WebView for an external browser.
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Set on the first finished page and never reset in this class, so it stays true
            // through later loads.
            pageFinished = true;
            if (listener != null) {
                listener.onPageFinished(webView, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            Logger.info(TAG, "onReceivedSslError...");
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // Any certificate error cancels the load, so pages with invalid certificates never
            // display.
            sslErrorHandler.cancel();
        }
    };

    /**
     * Forwards title and progress to listener when one is set, passing the progress value exactly
     * as the engine reports it.
     */
    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            if (null != listener) {
                listener.onTitleReceived(webView, s);
            }
        }

        //设置加载进度
        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
            if (null != listener) {
                listener.onProgressChanged(webView, i);
            }
        }

        //设置网站的icon图片
        @Override
        public void onReceivedIcon(WebView webView, Bitmap bitmap) {
            super.onReceivedIcon(webView, bitmap);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
            // Answers the prompt with deny and do-not-remember, so pages never get location and
            // are asked again on the next request.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        // Handles window.open, which configureWindows enables. A throwaway WebView is handed back
        // through the transport message, and its navigations are loaded into the managed webView
        // instead. As a result, popup content replaces the current page rather than opening a new
        // window.
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {

            WebView newView = new WebView(view.getContext());
            newView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView v, String url) {
                    webView.loadUrl(url);
                    return true;
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newView);
            // The transport must be filled before the message is sent, because the engine reads
            // the new view from it.
            resultMsg.sendToTarget();
            return true;
        }
    };
    protected Context context;
    protected WebView webView;
    private WebViewCallback listener;
    protected boolean pageFinished;

    /**
     * Settings are applied before the clients are installed, so the first loadUrl after
     * construction already uses them.
     */
    public WebViewManager2(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        WebSettings webSettings = this.webView.getSettings();

        //支持缩放
        webSettings.setSupportZoom(true);
        //设置自适应屏幕，两者合用
        webSettings.setLoadWithOverviewMode(true); //将图片调整到适合WebView的大小
        webSettings.setUseWideViewPort(true); // 缩放至屏幕的大小

        webSettings.setDefaultTextEncodingName("utf-8"); //设置编码格式
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Remote debugging of web content is turned on only from KitKat onward and only when the
        // app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        //javascrip allowed
        webSettings.setJavaScriptEnabled(true);

        configureCache(webSettings);
        configureWindows(webSettings);

        this.webView.setWebChromeClient(chromeClient);
        this.webView.setWebViewClient(webViewClient);
    }

    public void setListener(WebViewCallback listener) {
        this.listener = listener;
    }

    /**
     * Null or empty URLs are ignored silently.
     */
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Nothing is loaded when headers is null; pass an empty map to load without extra headers.
     */
    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        if (!TextUtils.isEmpty(url) && headers != null) {
            webView.loadUrl(url, headers);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    //打开新窗口
    private void configureWindows(WebSettings webSettings) {
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    //定义H5缓存机制
    private void configureCache(WebSettings webSettings) {
        //开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        //开启Application H5 Caches 功能 实现webview离线效果
        webSettings.setAppCacheEnabled(true);
        //设置Application Caches 缓存目录
        webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
    }

    /**
     * Returns true when a history step was taken, so a caller can fall back to its own back
     * handling on false.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Detaches the view from its parent, blanks it, clears its history and destroys it, in that
     * order, so the view is out of the layout before destruction. Requires the view to still have
     * a ViewGroup parent.
     */
    public void release() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);

            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

            webView.clearHistory();

            webView.destroy();
        }
    }

    public interface WebViewCallback {
        void onProgressChanged(WebView webView, int i);

        void onTitleReceived(WebView webView, String s);

        void onPageFinished(WebView webView, String url);
    }
}
