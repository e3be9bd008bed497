/*
 * Stand-in for the Getui push SDK, which no reachable registry serves: push messages come from the
 * vendor's servers, so nothing is received here. It keeps the SDK's call shapes so the app runs.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * This does nothing, whereas the SDK starts its push service here.
     */
    public void initialize(Context context, Class<? extends PushService> serviceClass) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
    }
}
