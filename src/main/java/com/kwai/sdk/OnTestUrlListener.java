/*
 * Outcome of a URL test, given as a message string either way.
 */
package com.kwai.sdk;

/**
 * Result of InnerSdk.testUrl.
 */
public interface OnTestUrlListener {

    void onSuccess(String msg);

    void onFail(String msg);
}
