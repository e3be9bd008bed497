/*
 * Stand-in for Tencent MTA (analytics), which no reachable registry serves: events are dropped,
 * nothing is sent.
 */
package com.tencent.stat;

import android.content.Context;

public class StatConfig {
    public static void setDebugEnable(boolean enable) {
    }

    public static void setInstallChannel(Context context, String channel) {
    }
}
