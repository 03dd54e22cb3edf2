/*
 * Builds a web page host in fixed steps inside the constructor: init inflates the layout named by
 * getLayoutName into contentLayout, passes the Intent extras to readExtras, calls initViews and
 * then configures the WebView that getWebView returns. URL loads go first through the bridge, then
 * through the KwaiWebViewClient base, and last through the subclass. Progress and titles are
 * forwarded to the subclass's views, and file picking goes to FileChooserManager. The showLoading
 * and clearHistory flags change how those callbacks behave, and goBack falls back to finishHost
 * once the history is empty.
 */
package com.kwai.sdk.combus.web;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.web.file.FileChooserManager;

/**
 * The frame of an SDK web page: it inflates the subclass's layout (a RelativeLayout, kept as
 * contentLayout), lets the subclass place its WebView there, and wires that WebView: the JS
 * bridge, the app-wide WebContainer and the subclass's own URL check, progress, title, file
 * picking and history.
 */
public abstract class BaseWebView extends FrameLayout {
    /**
     * loadUrl stores the address here just before calling loadPage.
     */
    protected String url;
    protected RelativeLayout contentLayout;
    private boolean showLoading = true;
    /**
     * One-shot: setClearHistory sets it, and the next onPageFinished resets it when it clears the
     * history.
     */
    private boolean clearHistory;

    public BaseWebView(Context context) {
        super(context);
        init(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built from XML attributes, so there is no Intent and readExtras receives null, as with
        // the Context-only constructor.
        init(context, null);
    }

    public BaseWebView(Activity activity, Intent intent) {
        super(activity);
        init(activity, intent);
    }

    public BaseWebView(Activity activity, AttributeSet attrs, Intent intent) {
        super(activity, attrs);
        init(activity, intent);
    }

    public BaseWebView(Activity activity, AttributeSet attrs, int defStyleAttr, Intent intent) {
        super(activity, attrs, defStyleAttr);
        init(activity, intent);
    }

    /**
     * These abstract calls run inside the superclass constructor, before subclass field
     * initializers and constructor bodies, so subclass fields set there are not yet assigned when
     * readExtras, initViews and getWebView run.
     */
    private void init(Context context, Intent intent) {
        // The cast requires the layout's root element to be a RelativeLayout; any other root fails
        // construction with ClassCastException.
        contentLayout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(ResourceUtil.getLayoutId(context, getLayoutName()), this, false);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        readExtras(intent != null ? intent.getExtras() : null);
        initViews(context);
        // initViews must have created the WebView by now, because setupWebView uses the result of
        // getWebView without a null check.
        setupWebView(getWebView());
    }

    private void setupWebView(final WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new KwaiWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bridge first, then the app-wide container, then the page's own check.
                if (WebViewHelper.handleBridgeUrl(BaseWebView.this, url)) {
                    return true;
                }
                if (super.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                return BaseWebView.this.shouldOverrideUrlLoading(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (showLoading) {
                    updateProgress(0);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressBar();
                // Waiting until the page has finished means the new page is already in the history
                // when it is cleared, so a later goBack finds nothing behind it and calls
                // finishHost.
                if (clearHistory) {
                    clearHistory = false;
                    view.clearHistory();
                }
                BaseWebView.this.onPageFinished(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress of 100 or more hides the bar, as does showLoading being false; e.g. 40
                // with loading on calls updateProgress(40).
                if (!showLoading || newProgress >= 100) {
                    hideProgressBar();
                } else {
                    updateProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (shouldShowTitleBar()) {
                    setTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // The WebView's context may wrap the Activity, so the chain is unwrapped. Without
                // an Activity, returning false tells the WebView that no chooser was opened.
                Activity activity = findActivity(view.getContext());
                if (activity == null) {
                    return false;
                }
                return FileChooserManager.getInstance().showFileChooser(activity, filePathCallback, fileChooserParams);
            }
        });
    }

    private static Activity findActivity(Context context) {
        // Follows getBaseContext through the wrappers until an Activity turns up; a base that is
        // not a ContextWrapper ends the search with null, as for an Application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Reads the extras of the Intent the page was built with; null when it was built without one.
     */
    protected abstract void readExtras(Bundle bundle);

    /**
     * Looks up the views of the layout and adds the WebView to contentLayout.
     */
    protected abstract void initViews(Context context);

    protected abstract String getLayoutName();

    public abstract WebView getWebView();

    /**
     * Loads url into the WebView.
     */
    public abstract void loadPage();

    protected abstract void updateProgress(int progress);

    protected abstract void hideProgressBar();

    protected abstract void onPageFinished(String url);

    public abstract void setTitle(String title);

    public abstract TitleBarListener getTitleBarListener();

    /**
     * True when page titles go to setTitle.
     */
    public abstract boolean shouldShowTitleBar();

    /**
     * Closes whatever shows the page, once back has nothing left in the history.
     */
    public abstract void finishHost();

    /**
     * The page's own URL check, asked after the bridge and the WebContainer; true keeps the WebView
     * from loading the URL.
     */
    public abstract boolean shouldOverrideUrlLoading(String url);

    public void loadUrl(String url) {
        this.url = url;
        loadPage();
    }

    /**
     * False keeps the progress bar hidden.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        // Hides at once, so a bar already showing for a load in progress goes away immediately.
        if (!showLoading) {
            hideProgressBar();
        }
    }

    /**
     * True drops the history once the next page has finished loading.
     */
    public void setClearHistory(boolean clearHistory) {
        this.clearHistory = clearHistory;
    }

    /**
     * One step back in the history, or finishHost when there is none.
     */
    public void goBack() {
        WebView webView = getWebView();
        // canGoBack is false on the first page or after the history was cleared, and then the host
        // is closed instead.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finishHost();
        }
    }

    public void onBackPressed() {
        goBack();
    }

    /**
     * Stops the page and takes the WebView out of this layout.
     */
    public void release() {
        WebView webView = getWebView();
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        // Clearing the chrome client stops progress, title and file chooser callbacks from
        // reaching this object after release.
        webView.setWebChromeClient(null);
        // Removed only while it is still a direct child of contentLayout, so a WebView the
        // subclass placed elsewhere stays where it is.
        if (webView.getParent() == contentLayout) {
            contentLayout.removeView(webView);
        }
    }
}
