/*
 * On each received broadcast, logs the current network type and posts event type 4 through
 * EventPoster so that listeners elsewhere can react.
 */
package com.bratera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.event.EventPoster;

import com.kk.common.AppUtils;
import com.kk.common.Logger;

public class NetWorkStateReceiver extends BroadcastReceiver {
    public static final String TAG = "NetWorkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "state => " + AppUtils.getNetworkType(context));
        EventPoster.postType(4);
    }
}
