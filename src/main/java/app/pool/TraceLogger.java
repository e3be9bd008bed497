/*
 * Tracing hooks with a truncation helper; every log method has an empty body, so calls only cost
 * argument evaluation.
 */
package app.pool;

/**
 * Tracing hooks; all calls are no-ops.
 */
public final class TraceLogger {

    @SuppressWarnings("unused")
    private static final boolean DEBUG = false;

    private static final int MAX_LENGTH = 127;

    private TraceLogger() {
    }

    /**
     * A string longer than 127 characters is cut to its first 126; for example, 200 characters
     * become 126, while 127 stay as they are.
     */
    private static String truncate(String in) {
        if (in.length() > MAX_LENGTH)
            return in.substring(0, MAX_LENGTH - 1);
        return in;
    }

    public static void log() {
    }

    public static void log(String msg) {
    }

    public static void log(String message, Object param1) {
    }

    public static void log(String message, Object param1, Object param2) {
    }

    public static void log(String message, Object param1, Object param2, Object param3) {
    }

}
