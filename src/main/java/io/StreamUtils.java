/*
 * Null-tolerant close helper that swallows IOException so cleanup code can call it without its own
 * try.
 */
package io;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
