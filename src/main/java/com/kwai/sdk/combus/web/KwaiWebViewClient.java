/*
 * Routes each URL an SDK page would load through the app-wide WebContainer before the WebView
 * loads it.
 */
package com.kwai.sdk.combus.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kwai.sdk.combus.GlobalConfigHelper;

/**
 * The WebViewClient of SDK pages: the app-wide WebContainer gets the first look at each URL.
 */
public class KwaiWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebContainer webContainer = GlobalConfigHelper.getWebContainer();
        // With no container set this is false, so the WebView loads the URL itself.
        return webContainer != null && webContainer.handleUrl(view, url);
    }
}
