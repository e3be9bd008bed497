/*
 * Stand-in for the NBS (Tingyun) APM agent, which no reachable registry serves. Each hook only
 * does what its line of app code says (a pass-through or nothing): no data is collected or sent.
 */
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {
    private static final NBSApplicationStateMonitor INSTANCE = new NBSApplicationStateMonitor();

    public static NBSApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted(String name) {
    }

    public void activityStopped(String name) {
    }
}
