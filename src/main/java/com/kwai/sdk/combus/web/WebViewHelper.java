/*
 * Keeps a process-wide table from names to bridge handlers and routes bridge URLs by their
 * authority. The instance methods clean up around one page: they drop its route callback, pass
 * activity results to its JavaScript and delete its origin's web storage. Registration is static,
 * so handlers outlive any one page until they are unregistered.
 */
package com.kwai.sdk.combus.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.combus.web.bridge.JsBridgeHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JS bridge of SDK pages and the per-page helper of KwaiWebViewActivity.
 * <p>
 * A page calls the bridge by loading {@code kwaisdk://<name>?<params>}; the JsBridgeHandler
 * registered under that name gets the page and the whole URL.
 */
public class WebViewHelper {
    private static final String TAG = "WebViewHelper";

    public static final String BRIDGE_SCHEME = "kwaisdk";

    /**
     * One handler per name. ConcurrentHashMap rejects null keys, so a handler whose getName() is
     * null throws in register and unregister.
     */
    private static final Map<String, JsBridgeHandler> sHandlers = new ConcurrentHashMap<>();

    /**
     * A later handler with the same name replaces the earlier one.
     */
    public static void register(List<JsBridgeHandler> handlers) {
        if (handlers == null) {
            return;
        }
        for (JsBridgeHandler handler : handlers) {
            sHandlers.put(handler.getName(), handler);
        }
    }

    /**
     * Removes each handler only if it is still the one registered under its name.
     */
    public static void unregister(List<JsBridgeHandler> handlers) {
        if (handlers == null) {
            return;
        }
        for (JsBridgeHandler handler : handlers) {
            // remove(key, value) leaves in place a newer handler that replaced this one under the
            // same name.
            sHandlers.remove(handler.getName(), handler);
        }
    }

    /**
     * True when the URL is a bridge URL; it then went to the handler of its name, if any, and must
     * not be loaded.
     */
    public static boolean handleBridgeUrl(BaseWebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!BRIDGE_SCHEME.equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String name = uri.getAuthority();
        JsBridgeHandler handler = name == null ? null : sHandlers.get(name);
        if (handler == null) {
            Logger.error(TAG, "no bridge handler for " + url);
        } else {
            handler.handle(webView, url);
        }
        // Even an unhandled bridge URL returns true, so the WebView never tries to load the custom
        // scheme.
        return true;
    }

    /**
     * The page is done: its "activity_web" route entry goes, so a later request of the route
     * starts with fresh params and without this page's callback.
     */
    public void onFinish() {
        if (KwaiRouter.getInstance().isContainsPath("activity_web")) {
            KwaiRouter.getInstance().get("activity_web").removeCallBack();
        }
    }

    /**
     * Tells the page of a result that came back to its Activity: the page receives an
     * "activityResult" event on window whose detail holds requestCode and resultCode.
     */
    public void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data) {
        if (webView == null) {
            return;
        }
        // The two int codes are concatenated straight into the script, while the Intent data and
        // the activity never reach the page. The null callback means the script's return value is
        // ignored.
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('activityResult', {detail: {requestCode: "
                + requestCode + ", resultCode: " + resultCode + "}}));", null);
    }

    /**
     * The page at url is closed: the web storage of its origin goes, as its cookies are cleared
     * before each page loads.
     */
    public void release(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getAuthority() == null) {
            return;
        }
        WebStorage.getInstance().deleteOrigin(uri.getScheme() + "://" + uri.getAuthority());
    }
}
