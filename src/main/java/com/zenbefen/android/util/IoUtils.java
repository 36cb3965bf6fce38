/*
 * Closes resources while swallowing close failures.
 */
package com.zenbefen.android.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream and socket helpers.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes the stream or socket, ignoring null and any IOException thrown while closing.
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is accepted, so a finally block can close whatever was opened. Unchecked exceptions
        // from close still propagate.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // closing is best effort
        }
    }

}
