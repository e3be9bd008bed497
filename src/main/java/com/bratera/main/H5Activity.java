/*
 * Hosts a web page in a WebView wrapped by WebViewManager2 and sets the screen title from the page
 * once it is known. The URL and title come from intent extras, unless KEY_TYPE selects a built-in
 * page, help center or DNS detect, whose URL passes through EnvConfig.localUrl. The static start
 * helpers build the intents. When KEY_DIRECT_BACK is set, back closes the screen instead of
 * stepping back through web history. The helper is released in onDestroy.
 */
package com.bratera.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.WebViewManager2;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.http.EnvConfig;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public class H5Activity extends BaseTitleActivity {
    public static final String KEY_URL = "key_url";
    public static final String KEY_DIRECT_BACK = "directBack";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_TYPE = "key_type";
    /**
     * These are the type codes read from KEY_TYPE; any other value, including the default 0, keeps
     * the URL and title from the extras unchanged.
     */
    public static final int TYPE_HELP_CENTER = 3;
    public static final int TYPE_DNS_DETECT = 4;
    public static final String PRIVACY_URL = "https://www.privacy.example/container/mobile/df_privacy.jsp";
    private static final String HELP_URL = "http://help.example/#/";
    private static final String DNS_DETECT_URL = "http://cdn.dns-detect.alicdn.com";
    
    private WebViewManager2 webHelper;
    private boolean directBackEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_protocol_activity);
        WebView webView = findViewById(R.id.webview);

        webHelper = new WebViewManager2(this, webView);
        webHelper.setListener(new WebViewManager2.WebViewCallback() {
            @Override
            public void onTitleReceived(WebView view, String title) {
                Logger.info(tag, "onReceivedTitle " + title);
                // The title is taken from view.getTitle() rather than the callback argument, and
                // an empty title is ignored, so the title from the intent stays.
                if (!TextUtils.isEmpty(view.getTitle())) {
                    setTitle(view.getTitle());
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.info(tag, "onPageFinished " + view.getTitle());
                if (!TextUtils.isEmpty(view.getTitle())) {
                    setTitle(view.getTitle());
                }
            }

        });

        Intent intent = getIntent();
        int type = intent.getIntExtra(KEY_TYPE, 0);
        directBackEnabled = intent.getBooleanExtra(KEY_DIRECT_BACK, false);
        String title = intent.getStringExtra(KEY_TITLE);
        String loadUrl = intent.getStringExtra(KEY_URL);
        switch (type) {
            case TYPE_HELP_CENTER:
                // Help center overrides both the title and the URL; DNS detect replaces only the
                // URL and keeps whatever title the intent gave.
                title = AppUtils.getStringById(R.string.kk_help_center);
                loadUrl = EnvConfig.localUrl(HELP_URL);
                break;
            case TYPE_DNS_DETECT:
                loadUrl = EnvConfig.localUrl(DNS_DETECT_URL);
                break;
            default:
                break;
        }

        Logger.debug(tag, "loadUrl:" + loadUrl);
        Logger.debug(tag, "title:" + title);
        setTitle(title);

        // The same agent string is set both in the WebView settings and as an explicit header on
        // the first load.
        webView.getSettings().setUserAgentString("kkclient-android");
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("user-agent", "kkclient-android");
        webHelper.loadUrlWithHeaders(loadUrl, extraHeaders);

    }

    public static void startWithType(Context context, int type, String title) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(H5Activity.KEY_TYPE, type);
        intent.putExtra(H5Activity.KEY_TITLE, title);
        context.startActivity(intent);
    }
    /**
     * A null title reaches setTitle unless the type is help center, which replaces it.
     */
    public static void startWithTypeOnly(Context context, int type) {
        H5Activity.startWithType(context, type, null);
    }

    public static void startWithUrl(Context context, String url) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(H5Activity.KEY_URL, url);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity; any other Context makes the cast throw ClassCastException.
     */
    public static void startWithUrlForResult(Context context, String url, int requestCode) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(H5Activity.KEY_URL, url);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    public static void startWithUrlForResultBack(Context context, String url, int requestCode, boolean directBack) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(H5Activity.KEY_URL, url);
        intent.putExtra(H5Activity.KEY_DIRECT_BACK, directBack);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    /**
     * 带标题，url
     * @param context
     * @param title
     * @param url
     */
    public static void startWithTitleAndUrl(Context context, String title, String url){
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(H5Activity.KEY_URL, url);
        intent.putExtra(H5Activity.KEY_TITLE,title);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // With direct back off, a true result from goBack means a web history step consumed the
        // press; otherwise the default handling finishes the screen.
        if (!directBackEnabled && webHelper.goBack()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webHelper != null) {
            webHelper.release();
        }
    }
}
