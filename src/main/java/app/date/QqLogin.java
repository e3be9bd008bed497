/*
 * Wraps QQ login through the Tencent SDK as a lazily built singleton: login creates the shared
 * Tencent instance on first use and starts authorization only when no valid session exists. The
 * caller's Activity must pass its onActivityResult through here so the SDK can deliver the result
 * to the listener from the last login call. A successful result posts the openid, access token and
 * APP_ID as a QQBack payload with event code 7; errors and cancellation only show a toast.
 */
package app.date;

import android.app.Activity;
import android.content.Intent;

import app.event.EventPoster;

import com.bratera.bean.QQBack;
import com.kk.common.AppUtils;
import com.kk.common.BaseApp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登录类
 */
public class QqLogin {

    public static final String APP_ID = "YOUR_QQ_APP_ID";
    private static Tencent tencent;
    private static QqLogin instance;
    private QqAuthListener listener;

    private QqLogin() {
    }

    public static QqLogin getInstance() {
        if (instance == null) {
            instance = new QqLogin();
        }
        return instance;
    }

    private void initTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(APP_ID, BaseApp.getInstance());
        }
    }

    public void login(Activity activity) {
        initTencent();

        if (tencent == null) {
            return;
        }

        // With a valid session already present, no authorization screen opens and no event is
        // posted.
        if (!tencent.isSessionValid()) {
            listener = new QqAuthListener();
            tencent.login(activity, "all", listener);
        }
    }

    public void logout() {
        if (tencent != null) {
            tencent.logout(BaseApp.getInstance());
        }
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (tencent != null) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK results are forwarded to the listener.
                Tencent.handleResultData(intent, listener);
            }
        }
    }

    private class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            if (o instanceof JSONObject) {
                JSONObject jo = (JSONObject) o;
                // optString does not throw on a missing key, so a response lacking these fields
                // still posts an event with blank values.
                String openId = jo.optString("openid");
                String accessToken = jo.optString("access_token");
                jo.optString("expires_in");

                QQBack qq = new QQBack();
                qq.openid = openId;
                qq.accessToken = accessToken;
                qq.appId = APP_ID;
                EventPoster.postWithPayload(7, qq);
            }
        }

        @Override
        public void onError(UiError uiError) {
            AppUtils.showToast("授权失败");
        }

        @Override
        public void onCancel() {
            AppUtils.showToast("授权取消");
        }
    }
}
