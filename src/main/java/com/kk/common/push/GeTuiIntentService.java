/*
 * Handles callbacks delivered by the GeTui push SDK. Pass-through message payloads are only
 * decoded and logged, and the client id the SDK assigns is stored in the UserSession singleton so
 * other code can read it. Every other callback has an empty body.
 */
package com.kk.common.push;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.kk.common.UserSession;

public class GeTuiIntentService extends GTIntentService {
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // Decodes with the platform default charset; a null payload logs nothing.
            String data = new String(payload);
            Log.v("onReceiveMessageData", "data = " + data);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
        // Each report overwrites whatever id the session held before.
        UserSession.getInstance().setClientId(clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage arg1) {

    }
}
