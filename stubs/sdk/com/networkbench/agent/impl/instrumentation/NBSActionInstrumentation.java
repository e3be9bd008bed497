/*
 * Stand-in for the NBS (Tingyun) APM agent, which no reachable registry serves. Each hook only
 * does what its line of app code says (a pass-through or nothing): no data is collected or sent.
 */
package com.networkbench.agent.impl.instrumentation;

public class NBSActionInstrumentation {
    public static void onClickEventEnter(Object view, Object listener) {
    }

    public static void onClickEventExit() {
    }

    public static void onKeyDownAction(int keyCode, String name) {
    }

    public static void onPageSelectedEnter(int position, Object listener) {
    }

    public static void onPageSelectedExit() {
    }
}
