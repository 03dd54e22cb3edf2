/*
 * A queued operation pop-up that must end by calling TouchCallback.close.
 */
package com.kwai.sdk.operation.touch;

/**
 * One operation pop-up. show() opens it, or closes it at once through its TouchCallback when it
 * cannot be shown.
 */
public interface TouchEvent {
    void show();
}
