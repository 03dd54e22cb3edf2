/*
 * Hosts a web page on top of BaseWebView, with an optional title bar, back button, right-side text
 * button, progress bar and a web view taken from WebViewPool. readExtras reads the title, title
 * visibility, load method and POST body from the extras Bundle. initViews looks up views by
 * resource name, places the pooled web view below the title bar and applies the title settings.
 * loadPage then loads the inherited url by GET or POST. Progress and page-finished events update
 * the bar and reach optional handlers, and release gives the web view back to the pool.
 */
package com.kwai.sdk.combus.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.ViewUtil;
import com.kwai.sdk.combus.util.ResourceUtil;

import java.nio.charset.StandardCharsets;

public class KwaiDefaultWebView extends BaseWebView {
    private String title;
    private boolean showTitle;
    // 0: loadUrl, 1: postUrl
    private int loadMethod = 0;
    private String postParam = "";
    private RoundCornerWebView webView;
    private ProgressBar progressBar;
    private ImageView backButton;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView redDotView;
    private RelativeLayout titleBar;
    private Context context;
    private OnProgressHandler progressHandler;
    private TitleBarHandler titleBarHandler;
    private OverrideUrlListener overrideUrlListener;
    private LoadFinishListener loadFinishListener;

    public KwaiDefaultWebView(Context context) {
        super(context);
    }

    public KwaiDefaultWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KwaiDefaultWebView(Activity activity, Intent intent) {
        super(activity, intent);
    }

    public KwaiDefaultWebView(Activity activity, AttributeSet attrs, Intent intent) {
        super(activity, attrs, intent);
    }

    public KwaiDefaultWebView(Activity activity, AttributeSet attrs, int defStyleAttr, Intent intent) {
        super(activity, attrs, defStyleAttr, intent);
    }

    @Override
    protected void readExtras(Bundle bundle) {
        // With no Bundle the fields keep their Java defaults, so showTitle stays false; a Bundle
        // lacking the key gives true instead.
        if (bundle == null) {
            return;
        }
        title = bundle.getString("extra_title");
        showTitle = bundle.getBoolean("extra_need_show_title", true);
        // A missing key yields 0, which selects loadUrl.
        loadMethod = bundle.getInt("extra_load_url_method");
        postParam = bundle.getString("extra_post_param", "");
    }

    @Override
    public void setTitle(String title) {
        // The views are touched only once initViews has found them, but the handler hears every
        // change, including an empty title that hides the text view.
        if (titleView != null && titleBar != null) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }
        if (titleBarHandler != null) {
            titleBarHandler.onTitleChanged(title);
        }
    }

    /**
     * titleBar is used without a null check, so this must run after initViews.
     */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        if (this.showTitle) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(GONE);
        }
    }

    public void setProgressBarBackground(Drawable drawable) {
        progressBar.setProgressDrawable(drawable);
    }

    @Override
    protected void initViews(Context context) {
        this.context = context;
        backButton = findViewById(ResourceUtil.getId(context, "back_iv"));
        titleView = findViewById(ResourceUtil.getId(context, "title_tv"));
        titleBar = findViewById(ResourceUtil.getId(context, "title_bar"));
        progressBar = findViewById(ResourceUtil.getId(context, "progressBar"));
        rightTextView = findViewById(ResourceUtil.getId(context, "right_tv"));
        redDotView = findViewById(ResourceUtil.getId(context, "red_dot_iv"));

        progressBar.setVisibility(View.VISIBLE);

        // The web view comes from WebViewPool rather than from the layout, and release returns it
        // there; its corners start square with radius 0.
        webView = WebViewPool.getInstance().acquire(context);
        webView.setRadius(0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Sits under the title bar with a 3dp top gap; resetLayoutMargins sets this gap again and
        // setProgressPadding sets it to 0.
        lp.addRule(RelativeLayout.BELOW, ResourceUtil.getId(context, "title_bar"));
        lp.setMargins(0, ViewUtil.dp2px(3.0F), 0, 0);
        contentLayout.addView(webView, lp);

        // title and showTitle take whatever values readExtras stored before this runs.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (showTitle) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected String getLayoutName() {
        return "kwai_default_webview";
    }

    public void setRightBottomCorner(boolean value) {
        if (webView != null) {
            webView.setRightBottomCorner(value);
            Logger.debug("KwaiDefaultWebView", " set setRightBottomCorner");
        }
    }

    public void setLeftBottomCorner(boolean value) {
        if (webView != null) {
            webView.setLeftBottomCorner(value);
            Logger.debug("KwaiDefaultWebView", " set setLeftBottomCorner");
        }
    }

    public void setRightTopCorner(boolean value) {
        if (webView != null) {
            webView.setRightTopCorner(value);
        }
    }

    public void setLeftTopCorner(boolean value) {
        if (webView != null) {
            webView.setLeftTopCorner(value);
        }
    }

    public void setRadius(int radius) {
        if (webView != null) {
            webView.setRadius(radius);
            Logger.debug("KwaiDefaultWebView", " set radius");
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadPage() {
        // Any loadMethod other than 0 or 1 loads nothing; for 1 the POST body is postParam encoded
        // as UTF-8.
        if (loadMethod == 0) {
            webView.loadUrl(url);
        } else if (loadMethod == 1) {
            webView.postUrl(url, postParam.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void resetLayoutMargins() {
        // Undoes setProgressPadding: the progress bar margins go back to 0 and the web view top
        // margin back to 3dp.
        ViewGroup.LayoutParams pbLayoutParams = progressBar.getLayoutParams();
        if (pbLayoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) pbLayoutParams).setMargins(0, 0, 0, 0);
            progressBar.setLayoutParams(pbLayoutParams);
        }
        ViewGroup.LayoutParams webLayoutParams = webView.getLayoutParams();
        if (webLayoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) webLayoutParams).setMargins(0, ViewUtil.dp2px(3.0F), 0, 0);
        }
    }

    /**
     * Moves the spacing from the web view to the progress bar: the bar gets the given margins and
     * the web view loses its 3dp top gap.
     */
    public void setProgressPadding(int left, int top, int right, int bottom) {
        Logger.debug("KwaiDefaultWebView", "setProgressPadding ");
        ViewGroup.LayoutParams pbLayoutParams = progressBar.getLayoutParams();
        if (pbLayoutParams instanceof RelativeLayout.LayoutParams) {
            Logger.debug("KwaiDefaultWebView", "setProgressPadding set lp");
            ((RelativeLayout.LayoutParams) pbLayoutParams).setMargins(left, top, right, bottom);
            progressBar.setLayoutParams(pbLayoutParams);
        }
        ViewGroup.LayoutParams webLayoutParams = webView.getLayoutParams();
        if (webLayoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) webLayoutParams).setMargins(0, 0, 0, 0);
        }
    }

    @Override
    protected void updateProgress(int progress) {
        // Each progress update makes the bar visible again, even after hideProgressBar.
        progressBar.setProgress(progress);
        progressBar.setVisibility(VISIBLE);

        if (progressHandler != null) {
            progressHandler.onProgress(progress);
        }
    }

    @Override
    protected void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onPageFinished(String url) {
        // The handler gets a final 100 on page finish whatever progress it last saw, then the
        // load-finish listener receives the url.
        if (progressHandler != null) {
            progressHandler.onProgress(100);
        }
        if (loadFinishListener != null) {
            loadFinishListener.loadFinish(url);
        }
    }

    @Override
    public TitleBarListener getTitleBarListener() {
        return titleBarListener;
    }

    @Override
    public boolean shouldShowTitleBar() {
        return true;
    }

    /**
     * An empty title hides the right text and the red dot and drops the click listener. A
     * non-empty title shows the text and sets the listener but leaves the red dot's visibility as
     * it was.
     */
    private TitleBarListener titleBarListener = new TitleBarListener() {
        @Override
        public void setRightButton(String rightTitle, View.OnClickListener listener) {
            if (TextUtils.isEmpty(rightTitle)) {
                rightTextView.setVisibility(GONE);
                rightTextView.setOnClickListener(null);
                redDotView.setVisibility(GONE);
            } else {
                rightTextView.setVisibility(VISIBLE);
                rightTextView.setText(rightTitle);
                rightTextView.setOnClickListener(listener);
            }
        }
    };

    @Override
    public void finishHost() {
        // Finishes only when the context stored by initViews is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // False when no listener is set; otherwise the listener's answer decides.
        return overrideUrlListener != null && overrideUrlListener.loadUrl(url);
    }

    @Override
    public void release() {
        // The base release runs before the web view goes back to the pool.
        super.release();
        WebViewPool.getInstance().recycle(webView);
    }

    public void setOverrideUrlCallback(OverrideUrlListener overrideUrlListener) {
        this.overrideUrlListener = overrideUrlListener;
    }

    public void setLoadFinishCallback(LoadFinishListener loadFinishCallback) {
        this.loadFinishListener = loadFinishCallback;
    }

    public void setTitleBarHandler(TitleBarHandler titleBarHandler) {
        this.titleBarHandler = titleBarHandler;
    }

    public void setOnProgressHandler(OnProgressHandler handler) {
        progressHandler = handler;
    }

    public interface OverrideUrlListener {
        boolean loadUrl(String url);
    }

    public interface LoadFinishListener {
        void loadFinish(String url);
    }

    public interface TitleBarHandler {
        void onTitleChanged(String title);
    }

    public interface OnProgressHandler {
        void onProgress(int progress);
    }
}
