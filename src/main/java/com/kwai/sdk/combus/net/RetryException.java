/*
 * An exception type with the fixed message "retry" that carries no cause and no extra data.
 */
package com.kwai.sdk.combus.net;

/**
 * Signals that a request's answer is not final yet and the request should be made again (see
 * RetryDelayFunction, which counts only this kind of error against its retry limit).
 */
public class RetryException extends Exception {

    public RetryException() {
        super("retry");
    }
}
