/*
 * Abstract hook the host app implements to take URLs away from SDK pages. handleUrl, the entry
 * KwaiWebViewClient calls, only forwards to shouldOverrideUrl.
 */
package com.kwai.sdk.combus.web;

import android.webkit.WebView;

/**
 * The app-wide URL interceptor (GlobalConfigHelper.setUrlInterceptor / setWebContainer) that every
 * SDK web page asks before loading a URL, e.g. to hand payment schemes to their apps.
 */
public abstract class WebContainer {

    /**
     * True when the URL was taken care of and the page must not load it.
     */
    public abstract boolean shouldOverrideUrl(WebView webView, String url);

    /**
     * Same as shouldOverrideUrl.
     */
    public boolean handleUrl(WebView webView, String url) {
        return shouldOverrideUrl(webView, url);
    }
}
