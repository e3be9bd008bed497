/*
 * Stand-in for the NBS (Tingyun) APM agent, which no reachable registry serves. Each hook only
 * does what its line of app code says (a pass-through or nothing): no data is collected or sent.
 */
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {
    public static NBSAppAgent setLicenseKey(String key) {
        return new NBSAppAgent();
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        return this;
    }

    public NBSAppAgent withCrashReportEnabled(boolean enabled) {
        return this;
    }

    public void start(Context context) {
    }
}
