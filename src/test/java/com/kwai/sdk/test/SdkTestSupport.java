/*
 * Polls a condition every 10 ms for up to 10 s, running pending main-looper work each round, and
 * fails with the given description on timeout.
 */
package com.kwai.sdk.test;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Waits for work on RxJava's io threads while the main looper, where results arrive, runs.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // On interrupt, the thread's flag is kept and the method returns without failing.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // A last idle runs callbacks posted just as the condition became true.
        ShadowLooper.idleMainLooper();
    }
}
