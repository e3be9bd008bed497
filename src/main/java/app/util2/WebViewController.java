/*
 * Configures a given WebView for the app's pages and routes its events. The constructor applies
 * the settings and installs the WebViewClient and WebChromeClient held in fields; these report
 * title, progress and page-finished events to an optional WebViewCallback. File inputs go to a
 * WebFileChooser, so the host must forward onActivityResult, and Back presses through onKeyDown.
 * onDestroy detaches and destroys the WebView only once, tracked by isDestroyed, which a
 * successful loadUrl clears again.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import app.webtools.WebFileChooser;

/**
 * WebView控制封装类
 */

@NBSInstrumented
public class WebViewController {

    protected boolean isPageFinished;
    protected Context mContext;
    protected WebView mWebView;
    private WebFileChooser mWebPicChooser;
    private boolean isDestroyed;

    private WebViewCallback mClientCallBack;

    public interface WebViewCallback {

        void onReceivedTitle(WebView view, String title);

        void onProgressChanged(WebView view, int newProgress);

        void onPageFinished();
    }

    /**
     * The clients read mClientCallBack at each event, so the callback may be set or replaced after
     * construction.
     */
    public void setClientCallBack(WebViewCallback callback) {
        this.mClientCallBack = callback;
    }


    public WebViewController(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;

        mWebPicChooser = new WebFileChooser(mContext);

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        // Replaces the whole default user agent rather than appending to it.
        webSettings.setUserAgentString("user-agent-string");
        // Lets page media start without a tap; guarded because this setting first exists in API
        // 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

            // Remote WebView debugging is on only when the app's manifest marks it debuggable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(
                        (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }

        webSettings.setJavaScriptEnabled(true);
        // Turns on DOM storage, database and app cache, and enables popup windows so window.open
        // reaches onCreateWindow below.
        saveData(webSettings);
        newWin(webSettings);

        mWebView.setWebChromeClient(webChromeClient);
        // webViewClient is installed through the instrumentation helper; its callbacks below still
        // set isPageFinished and notify the callback.
        NBSWebLoadInstrument.setWebViewClient(mWebView, webViewClient);

        // The setter is public from API 16; on older releases it is looked up by reflection, and
        // if it is missing the error is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                Method method = mWebView.getSettings().getClass().getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(mWebView.getSettings(), false);
                }
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
            // Clears isDestroyed so the next onDestroy runs its teardown; an empty url does
            // nothing at all.
            isDestroyed = false;
        }
    }

    public void loadUrl(String url, Map<String, String> header) {
        // A null header map skips the load entirely instead of loading without headers.
        if (!TextUtils.isEmpty(url) && header != null) {
            mWebView.loadUrl(url, header);
            isDestroyed = false;
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    private void newWin(WebSettings webSettings) {
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void saveData(WebSettings webSettings) {
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        // App cache files are kept in the application's internal cache directory.
        String appCacheDir = mContext.getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCacheDir);
    }


    WebViewClient webViewClient = new NBSWebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logInfo("webview qqq", "url => " + url);

            // Only logs the url; returning the superclass result leaves navigation to the WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // isPageFinished is only ever set to true in this class, so it stays true when a new
            // url loads.
            isPageFinished = true;
            if (mClientCallBack != null) {
                mClientCallBack.onPageFinished();
            }
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mClientCallBack != null) {
                mClientCallBack.onReceivedTitle(view, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (mClientCallBack != null) {
                mClientCallBack.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Nullable
        @Override
        public Bitmap getDefaultVideoPoster() {
            // A new 10x10 bitmap starts transparent, so no default poster graphic shows before
            // playback.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Every geolocation request is denied without retaining the decision, before the
            // default handling runs.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            // The popup WebView is never shown: its first navigation is loaded into mWebView and
            // cancelled by returning true, so window.open content replaces the main page.
            WebView newView = new WebView(view.getContext());
            newView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView v, String url) {
                    mWebView.loadUrl(url);
                    return true;
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newView);
            resultMsg.sendToTarget();
            return true;
        }

        // Carries no @Override because it is not in the public WebChromeClient API; it forwards
        // the upload callback to WebFileChooser.
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            mWebPicChooser.openFileChooser(uploadFile, acceptType, capture);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            mWebPicChooser.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            return true;
        }

    };

    /**
     * Consumes Back only while the page has history; otherwise it returns false so the host
     * handles the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The host activity must forward its results here so WebFileChooser can deliver the picked
     * file to the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        mWebPicChooser.onActivityResult(requestCode, resultCode, intent);
    }

    public void cancelPicDialog() {
        mWebPicChooser.dismissChooser();
    }

    /**
     * The isDestroyed guard stops a second teardown; deleteCameraFile runs on every call
     * regardless.
     */
    public void onDestroy() {
        if(mWebView != null && !isDestroyed) {
            isDestroyed = true;
            // Detaching first and loading an empty page stops the current page's content before
            // history is cleared and the view destroyed.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(mWebView);
            }
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.destroy();
        }
        if(mWebPicChooser != null) {
            mWebPicChooser.deleteCameraFile();
        }
    }

}
