package com.kwai.sdk.combus;

/**
 * Tasks run once init has reported success.
 */
public class StartupTasks {

    public static void run() {
        throw new UnsupportedOperationException("issue 3");
    }
}
