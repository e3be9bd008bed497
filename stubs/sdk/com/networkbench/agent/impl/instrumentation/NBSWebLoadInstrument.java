/*
 * Stand-in for the NBS (Tingyun) APM agent, which no reachable registry serves. Each hook only
 * does what its line of app code says (a pass-through or nothing): no data is collected or sent.
 */
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NBSWebLoadInstrument {
    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }
}
