/*
 * Thin wrappers over android.util.Log that drop a message when it is null or when debugEnabled is
 * false.
 */
package com.kk.common;

import android.util.Log;

import app.util2.LogConfig;

/**
 * The main app's log, written only while logging is enabled.
 */
public class Logger {

    /**
     * Copied from LogConfig once, when this class loads; being public and mutable, it can be
     * switched at run time, and later changes to LogConfig are not followed.
     */
    public static boolean debugEnabled = LogConfig.enabled;

    public static void verbose(String tag, String msg) {
        if (msg != null && debugEnabled) Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (msg != null && debugEnabled) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (msg != null && debugEnabled) Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (msg != null && debugEnabled) Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (msg != null && debugEnabled) Log.e(tag, msg);
    }
}
