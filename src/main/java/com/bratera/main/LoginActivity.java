/*
 * Hosts the login web page in a WebView and connects it to the app. initViews configures the
 * WebView, installs the page, chrome and download handlers and a script bridge, then loads the
 * login address with a fixed user agent. Each page start records its URL in pageUrl. The bridge
 * answers getDeviceId and accepts onLoginResponse only while that URL's host equals the login
 * address's host. An accepted login result is saved, the main screen is opened and this activity
 * finishes; downloads are checked against the course directory and then opened or downloaded.
 */
package com.bratera.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.date.QqLogin;
import app.dialog.StartupDialog;
import app.util2.AppEnvironment;
import app.util2.WebViewController;

import com.bratera.LoginHelper;
import com.bratera.MainActivity;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.coursefile.FileCantDisplayActivity;
import com.bratera.main.coursefile.FileDisplayActivity;
import com.bratera.main.coursefile.FileDownloadActivity;
import com.google.gson.Gson;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseFile;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.EnvConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
@NBSInstrumented
public class LoginActivity extends BaseTitleActivity {

	/**
	 * Name under which LoginJsInterface is exposed to page script, so the page calls its methods
	 * as brateraClient.method().
	 */
	public static final String JS_BRIDGE_NAME = "brateraClient";
	private WebViewController webViewManager;
	private WebView webView;
	private boolean isFirstLoad;
	private boolean hasPendingLoad;
	/**
	 * Written on the UI thread by onPageStarted and read by bridge methods, which WebView runs on
	 * its own thread; volatile makes the latest page URL visible there.
	 */
	private volatile String pageUrl;

	@Override
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "InlinedApi" })
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_adf_login_activity);
		setTitle(R.string.kk_account_login);
		hideLeftButton();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		webView = findViewById(R.id.webview);
		webViewManager = new WebViewController(this, webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setClickable(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		webView.setWebViewClient(new LoginWebViewClient());
		webView.setWebChromeClient(new LoginWebChromeClient());
		// Registered before the first loadUrl below, because a bridge added with
		// addJavascriptInterface is only visible to pages loaded afterwards.
		webView.addJavascriptInterface(new LoginJsInterface(), JS_BRIDGE_NAME);
		// 设置支持本地存储
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Consuming every long press suppresses the WebView's own long-press handling.
				return true;
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// When the page has history, back is handed to the page's window.DFPractice.back()
				// instead of goBack() and consumed. With no history, for other keys, or on key-up,
				// false lets the activity handle the event.
				if (event.getAction() == KeyEvent.ACTION_DOWN) { //按下
					//按下返回按钮
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						//如果可以回退
						if (webView.canGoBack()) {
							webView.loadUrl("javascript:window.DFPractice.back()");
							return true;
						}
					}
				}
				return false;
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_NONE, null);
		}
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
				// The name is percent-decoded, so "a%20b.pdf" becomes "a b.pdf"; if decoding
				// throws, the raw name from the URL is kept.
				String name = AppUtils.getFileName(url);
				try {
					name = URLDecoder.decode(name, "UTF-8");
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					e.printStackTrace();
				}
				File outFile = new File(AppConfig.courseDir, name);
				// A decoded name may hold separators or "..", so a name like "../x.pdf" resolves
				// outside the course directory and the download is dropped with a warning.
				if (!isInCourseDir(outFile)) {
					Logger.warn(tag, "download name outside course dir: " + name);
					return;
				}
				CourseFile f = new CourseFile();
				f.fileName = name;
				f.fileSize = l;
				f.fileUrl = url;
				// An existing local copy opens at once: in the preview screen when its type
				// supports preview, otherwise in the screen for files that can't be shown. A
				// missing file goes to the download screen.
				if(outFile.exists()){
					//文件存在
					if(f.supportPreview()){
						FileDisplayActivity.start(LoginActivity.this, outFile.getPath(), name);
					}else{
						FileCantDisplayActivity.start(LoginActivity.this, f, outFile.getPath());
					}
				}else{
					FileDownloadActivity.start(LoginActivity.this, f);
				}
			}
		});
		setupTitleClick();
		// The user agent is replaced entirely, and the same value is also sent as a header on the
		// first request.
		webView.getSettings().setUserAgentString("kkclient-android");
		HashMap<String, String> map = new HashMap<>();
		map.put("user-agent", "kkclient-android");
		String loginUrl = EnvConfig.ServerUrl.LOGIN_URL.getUrl() + "2";
		webView.loadUrl(loginUrl, map);
		Log.d(tag, "LoginUrl:" + loginUrl);
	}

	/**
	 * Both paths are made canonical, which resolves "..", and the base gets a trailing separator.
	 * That way a sibling such as "/data/course2/a" is not taken as inside "/data/course". Any
	 * IOException counts as outside.
	 */
	private boolean isInCourseDir(File file) {
		try {
			String base = new File(AppConfig.courseDir, ".").getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void setupTitleClick() {
		if (AppEnvironment.isPublish) {
			return;
		}
		getTitleView().setOnClickListener(v -> onUpgradeClick(v));
	}

	private long lastClickTime;

	// 快速连续点击标题时弹出对话框
	private void onUpgradeClick(View v) {
		// A click within 200 ms of the previous one opens the dialog. Clicks at 1000 and 1150 ms
		// differ by 150 and show it; a click 300 ms later only records its time.
		long nowTime = System.currentTimeMillis();
		if (nowTime - lastClickTime < 200) {
			lastClickTime = 0;
			StartupDialog dialog = new StartupDialog(this);
			dialog.show();
		}
		lastClickTime = nowTime;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		QqLogin.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@NBSInstrumented
	private class LoginWebViewClient extends NBSWebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.debug(tag, "onPageStarted..." + url);
			// Every page start replaces the URL that the bridge methods check against.
			pageUrl = url;
			super.onPageStarted(view, url, favicon);
		}


		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.warn(tag, "onreceiveerror : " + errorCode + " , " + description + " , " + failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Payment links go to an external app through ACTION_VIEW; if starting it throws, the
			// error is printed and the method still returns true below. Other URLs are loaded here
			// directly, with the URL itself as Referer except for alipay-prefixed ones. Returning
			// true keeps the WebView from loading them a second time.
			if(url.startsWith("weixin://wap/pay?")
					|| url.startsWith("http://weixin/wap/pay")||url.startsWith("alipays://platformapi/startApp")||
					url.startsWith("https://mclient.alipay.com/h5Continue.htm?")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Map<String,String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer",url);
			    if (url.startsWith("alipays:")||url.startsWith("alipay")) {
			        view.loadUrl(url);
			    } else {
			       view.loadUrl(url, extraHeaders);
			    }
			}
			if(url.startsWith("http") || url.startsWith("https")) {
				//强制在WebView里加载新的URL
				return true;
			} else {
				return true;
			}
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			Logger.info(tag, "onPageFinished . title:" + webView.getTitle());
			// Only a non-empty page title replaces the screen title, so a page without one keeps
			// the previous title.
			if (!TextUtils.isEmpty(webView.getTitle())) {
				setTitle(webView.getTitle());
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Logger.info(tag, "onReceivedSslError...");
			// Cancelling aborts any load that has a certificate error instead of proceeding.
			handler.cancel();
		}
	}

	private class LoginWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (!TextUtils.isEmpty(view.getTitle())) {
				setTitle(view.getTitle());
			}
		}
	}

	/**
	 * Page script calls these methods as brateraClient.name(...), and they run on a WebView
	 * thread, not the UI thread.
	 */
	@NBSInstrumented
	public class LoginJsInterface {

		/**
		 * 给H5提供调用、获取当前设备id
		 */
		@JavascriptInterface
		public String getDeviceId() {
			if (!isTrustedPage()) {
				return null;
			}
			// The id is returned at once and is also pushed to window.WBSDK.setDeviceId through
			// handler, so the WebView is not called from the bridge thread.
			handler.post(() -> {
				pushDeviceIdToWeb();
			});
			return UserSession.getInstance().getClientId();
		}

		private boolean isTrustedPage() {
			String url = pageUrl;
			if (url == null) {
				return false;
			}
			String host = Uri.parse(url).getHost();
			return host != null && host.equalsIgnoreCase(Uri.parse(EnvConfig.ServerUrl.LOGIN_URL.getUrl()).getHost());
		}

		private void pushDeviceIdToWeb(){
			webView.loadUrl("javascript:window.WBSDK.setDeviceId('" + UserSession.getInstance().getClientId() + "')");
		}

		/**
		 * 处理登录成功后的接着
		 */
		@JavascriptInterface
		public void onLoginResponse(String data) {
			if (!isTrustedPage()) {
				return;
			}
			// Any failure, such as malformed JSON, is caught. Its message is shown only in
			// non-publish builds, and finish is not reached.
			try {
				Gson gson = new Gson();
				LoginBack loginBack = gson.fromJson(data, LoginBack.class);
				LoginHelper.saveLoginState(loginBack, "");
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// An account that never changed its password sets one (or skips) over the main screen.
				if (!loginBack.userVo.passModified) {
					startActivity(new Intent(LoginActivity.this, ModifyOriPasswordActivity.class));
				}
				// Finishing removes the login screen, so back from the main screen does not return
				// here.
				finish();
			} catch (Exception e) {
				if (!AppEnvironment.isPublish) {
					AppUtils.showToast("parseJson:" + e.getMessage());
				}
			}
		}
	}
}
