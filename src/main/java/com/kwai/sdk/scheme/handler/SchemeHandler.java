/*
 * Each implementation pairs the uri path from getPath with handle, which receives the matching
 * request.
 */
package com.kwai.sdk.scheme.handler;

/**
 * Handles the intents whose data uri has this handler's path.
 */
public interface SchemeHandler {
    /**
     * The uri path this handler takes, e.g. "/gameCenter".
     */
    String getPath();

    void handle(SchemeRequest schemeRequest);
}
