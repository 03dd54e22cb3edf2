package com.kwai.sdk.combus.util;

import java.io.Closeable;

public class StreamUtils {

    /**
     * Closes, ignoring null and any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // ignore
        }
    }
}
