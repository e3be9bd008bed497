/*
 * Stand-in for the Getui push SDK, which no reachable registry serves: push messages come from the
 * vendor's servers, so nothing is received here. It keeps the SDK's call shapes so the app runs.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
