/*
 * Runnable posted to the main thread that loads one url into the wrapper's web view, as it stands
 * at run time, and then sets the view's alpha back to 1.
 */
package com.kwai.sdk.activity;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.web.KwaiDefaultWebView;

/**
 * Loads a url into the second view's web view, posted by UserCenterLandWebViewWrapper.loadUrl,
 * and makes the web view, turned transparent before the load, opaque again.
 */
class LoadUrlTask implements Runnable {

    private static final String TAG = "LoadUrlTask";

    private final UserCenterLandWebViewWrapper wrapper;
    private final String url;

    LoadUrlTask(UserCenterLandWebViewWrapper wrapper, String url) {
        this.wrapper = wrapper;
        this.url = url;
    }

    @Override
    public void run() {
        // Read when the task runs, not when it was posted, so a destroy between post and run is
        // seen here.
        KwaiDefaultWebView webView = wrapper.webView;
        // The web view is gone once destroyWebView ran.
        if (webView == null) {
            Logger.debug(TAG, " web view destroyed, skip : " + url);
            return;
        }
        webView.loadUrl(url);
        webView.getWebView().setAlpha(1f);
    }
}
