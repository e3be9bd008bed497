/*
 * Two predicates over the server's integer status; only 1 and 2 have constants here, and any other
 * value, 3 included, fails both.
 */
package app.util;

/**
 * The status of a lesson as the server sends it: 1 waiting for class, 2 in class, 3 over.
 */
public class CourseStatusHelper {

    public static final int STATUS_WAIT = 1;
    public static final int STATUS_PROCESSING = 2;

    public static boolean isWaitClass(int status) {
        return status == STATUS_WAIT;
    }

    public static boolean isProcessing(int status) {
        return status == STATUS_PROCESSING;
    }
}
