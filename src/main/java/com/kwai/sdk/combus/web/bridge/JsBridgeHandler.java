package com.kwai.sdk.combus.web.bridge;

import com.kwai.sdk.combus.web.BaseWebView;

/**
 * Handles the bridge URLs a page sends under one name (see WebViewHelper for the URL form).
 */
public abstract class JsBridgeHandler {

    /**
     * The name that selects this handler, the host part of the bridge URL.
     */
    public abstract String getName();

    /**
     * Called on the main thread with the page that sent it and the full bridge URL.
     */
    public abstract void handle(BaseWebView webView, String url);
}
