/*
 * Reports whether the previous call came within 500 ms; every call, throttled or not, restarts the
 * interval from now.
 */
package app.throttle;

public class ClickThrottle {
    private static long lastCallTime = 0;
    private static int intervalMillis = 500;

    public static boolean isWithinInterval() {
        long currentTime = System.currentTimeMillis();
        boolean withinInterval = currentTime - lastCallTime <= intervalMillis;
        lastCallTime = currentTime;
        return withinInterval;
    }
}
