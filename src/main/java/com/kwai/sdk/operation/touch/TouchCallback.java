/*
 * Lets a finished pop-up release the queue so the next one shows.
 */
package com.kwai.sdk.operation.touch;

/**
 * Told by a TouchEvent that its pop-up is over, so the next one may show.
 */
public interface TouchCallback {
    void close();
}
