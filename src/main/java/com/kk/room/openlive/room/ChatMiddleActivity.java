/*
 * Sets no layout: on creation it turns the chat extras of its launch intent into a conversation
 * URI, starts an activity for it, and finishes at once, so it does not stay on the back stack. Its
 * other lifecycle overrides only wrap the default behaviour with NBS tracing calls.
 */
package com.kk.room.openlive.room;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.util2.AppUtils;

import com.kk.room.openlive.room.pad.LiveRoomPadActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Locale;

@NBSInstrumented
public class ChatMiddleActivity extends AppCompatActivity {
    public NBSTraceUnit traceUnit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        // getExtras() is used without a check, so the activity expects to be started with extras.
        Bundle bundle = getIntent().getExtras();

        String cName = bundle.getString("key_conversation_name");
        String host = getApplicationInfo().processName;
        String groupId = bundle.getString("key_target_id");
        String title = bundle.getString("key_chatroom_title");

        // Without a target id or conversation name nothing is launched, but the activity still
        // finishes below.
        if (!TextUtils.isEmpty(groupId) && cName != null) {
            Uri uri = Uri.parse("rong://" + host)
                    .buildUpon()
                    .appendPath("conversation")
                    .appendPath(cName.toLowerCase(Locale.US))
                    .appendQueryParameter("targetId", groupId)
                    .appendQueryParameter("title", title)
                    .build();

            // The action is empty, so this is an implicit intent resolved by its data URI, and all
            // the original extras travel with it.
            Intent intent = new Intent("", uri);
            intent.putExtras(bundle);
            // On large screens the intent is made explicit to the pad room activity, which still
            // receives the URI as its data.
            if (AppUtils.isLargeScreen()) {
                intent.setClass(ChatMiddleActivity.this, LiveRoomPadActivity.class);
            }
            startActivity(intent);
        }
        // Runs on every path, including when nothing was launched.
        finish();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
