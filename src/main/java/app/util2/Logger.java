/*
 * Thin wrapper over android.util.Log that prefixes tags with "wrn_" and drops null messages; every
 * level except logWarnAlways prints only while the static debugEnabled flag, initialised from
 * LogConfig.enabled, is true.
 */
package app.util2;

import android.util.Log;

/**
 * 记录日志.
 */
public class Logger {
    // 避免进入这个类的debug, info.. 打印日志
    public static boolean debugEnabled = LogConfig.enabled;

    public static void logInfo(String classname, String str) {
        if(str == null) return;
        if(debugEnabled) Log.i("wrn_" + classname, str);
    }

    public static void logVerbose(String classname, String str) {
        if(str == null) return;
        if(debugEnabled) Log.v("wrn_" + classname, str);
    }

    public static void logDebug(String classname, String str) {
        if(str == null) return;
        if(debugEnabled) Log.d("wrn_" + classname, str);
    }

    public static void logError(String classname, String str) {
        if(str == null) return;
        if(debugEnabled) Log.e("wrn_" + classname, str);
    }

    /**
     * Unlike the other levels, this uses the class name as the tag without a prefix and also logs
     * the throwable's stack.
     */
    public static void logErrorWithThrowable(String classname, String str, Throwable ex) {
        if(str == null) return;
        if (debugEnabled) Log.e(classname, str, ex);
    }

    public static void logWarn(String classname, String str) {
        if(str == null) return;
        if(debugEnabled) Log.w("wrn_" + classname, str);
    }

    /**
     * Ignores debugEnabled, uses the "xlg_" prefix and has no null check on the message.
     */
    public static void logWarnAlways(String classname, String str) {
        Log.w("xlg_" + classname, str);
    }
}
