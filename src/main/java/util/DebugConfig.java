/*
 * Holds one mutable static flag that starts false until code sets it.
 */
package util;

/**
 * Debug builds start on the development class room server, release builds on production.
 */
public class DebugConfig {
    public static boolean debug = false;
}
