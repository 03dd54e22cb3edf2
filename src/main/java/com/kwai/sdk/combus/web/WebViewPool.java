/*
 * Singleton pool of at most two RoundCornerWebViews. preload fills one slot on the main thread,
 * and acquire hands out a pooled view rebound to the caller's context or builds a new one. recycle
 * detaches and resets a view, then either pools or destroys it. Every view made here wraps its
 * context in a MutableContextWrapper, which is what lets acquire and recycle swap the base
 * context.
 */
package com.kwai.sdk.combus.web;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import java.util.LinkedList;

/**
 * Keeps a few ready WebViews so a page does not pay for creating one. Each WebView lives on a
 * MutableContextWrapper: it takes the page's context while in use and the application context
 * while pooled. Used on the main thread.
 */
public class WebViewPool {
    private static final String TAG = "WebViewPool";
    /**
     * preload adds only to an empty pool, so the pool reaches two views only through recycle.
     */
    private static final int MAX_SIZE = 2;

    private final LinkedList<RoundCornerWebView> mPool = new LinkedList<>();
    /**
     * Application context that pooled views are switched to, so an idle view holds no page
     * context. It is set by preload or by the first acquire.
     */
    private Context mAppContext;

    private WebViewPool() {
    }

    public static WebViewPool getInstance() {
        return WebViewPoolHolder.INSTANCE;
    }

    private static class WebViewPoolHolder {
        private static final WebViewPool INSTANCE = new WebViewPool();
    }

    /**
     * Creates one pooled WebView ahead of need, on the main thread.
     */
    public void preload(final Context context) {
        mAppContext = context.getApplicationContext();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The check runs on the main thread, so repeated preloads leave one view, not
                // several.
                if (mPool.isEmpty()) {
                    mPool.add(create(mAppContext));
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // WebViews are created on the main thread, so when called from another thread the
            // creation is posted there.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * A pooled WebView switched to this context, or a new one.
     */
    public RoundCornerWebView acquire(Context context) {
        if (mAppContext == null) {
            mAppContext = context.getApplicationContext();
        }
        RoundCornerWebView webView = mPool.poll();
        if (webView == null) {
            return create(context);
        }
        ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        return webView;
    }

    /**
     * Takes a WebView back: it leaves its parent, forgets its page and history, and is kept if
     * there is room, else destroyed. A WebView already in the pool is ignored.
     */
    public void recycle(RoundCornerWebView webView) {
        // The contains check keeps a view from sitting in the pool twice and being handed to two
        // pages.
        if (webView == null || mPool.contains(webView)) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        // A fresh WebViewClient and a null chrome client drop the last page's callbacks, so the
        // pooled view keeps no reference to them.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(null);
        // about:blank replaces the old page, and clearHistory then empties the back list so the
        // next page cannot go back into it.
        webView.loadUrl("about:blank");
        webView.clearHistory();
        // The corners and alpha return to their defaults, so the next page starts with a plain,
        // opaque view.
        webView.setRadius(0);
        webView.setLeftTopCorner(true);
        webView.setRightTopCorner(true);
        webView.setRightBottomCorner(true);
        webView.setLeftBottomCorner(true);
        webView.setAlpha(1f);
        // A view whose context is not a MutableContextWrapper is destroyed rather than pooled,
        // because acquire could not rebind it.
        if (mPool.size() < MAX_SIZE && webView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(mAppContext != null
                    ? mAppContext : webView.getContext().getApplicationContext());
            mPool.add(webView);
        } else {
            webView.destroy();
        }
    }

    private RoundCornerWebView create(Context context) {
        return new RoundCornerWebView(new MutableContextWrapper(context));
    }
}
