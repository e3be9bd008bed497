/*
 * Shows a single WebView page built from the room id, user id and token in the launch intent,
 * using WebViewController for loading, activity results and teardown. start() is the matching
 * launcher and writes the same three extras.
 */
package com.kk.room.openlive.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import app.util2.Logger;
import app.util2.WebViewController;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.base.BaseActivity;

public class TestActivity extends BaseActivity {

    public static final String EXTRA_TOKEN = "key_token";
    public static final String EXTRA_ROOM_ID = "key_room_id";
    public static final String EXTRA_USER_ID = "key_user_id";
    private WebViewController webHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        WebView mWebView = findViewById(R.id.webview);
        webHelper = new WebViewController(this, mWebView);

        Intent intent = getIntent();
        String token = intent.getStringExtra(EXTRA_TOKEN);
        // Missing ids default to 0. A missing token is joined in as the text null, and the log
        // masking still matches it because it is built the same way.
        int roomId = intent.getIntExtra(EXTRA_ROOM_ID, 0);
        int userId = intent.getIntExtra(EXTRA_USER_ID, 0);
        String url = "https://w.liveclass.example/upload.html?mode=development&roomId="+roomId+"&userId="+userId+"&token="+token;
        // the token is masked so it does not end up in the log
        Logger.logInfo("xlg", "url => "+url.replace("&token=" + token, "&token=***"));
        webHelper.loadUrl(url);
    }

    public static void start(Context context, int roomId, int userId, String token) {
        Intent intent = new Intent(context, TestActivity.class);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_TOKEN, token);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is forwarded to the web controller after the base class has seen it.
        if (webHelper != null) {
            webHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The controller is torn down after the base class's onDestroy.
        super.onDestroy();
        if (webHelper != null) {
            webHelper.onDestroy();
        }
    }
}
