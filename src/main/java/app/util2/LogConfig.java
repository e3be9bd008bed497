/*
 * One global switch, on by default, that any caller can change at runtime.
 */
package app.util2;

/**
 * Whether the loggers write at all.
 */
public class LogConfig {
    public static boolean enabled = true;
}
