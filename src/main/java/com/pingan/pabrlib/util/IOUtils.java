/*
 * Closes a resource quietly, so cleanup code need not check for null or catch IOException itself.
 */
package com.pingan.pabrlib.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Closes closeable, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
