/*
 * Shows one web page inside the activity: parseIntent copies the URL, titles, request code and
 * orientation flags from the intent extras into fields, and initViews binds the layout views,
 * wipes all cookies and loads that URL. An empty URL closes the activity with a cancelled result
 * instead of loading. Back presses, activity results and permission results are passed on to the
 * web view, FileChooserManager and the WebViewHelper. onDestroy releases both the web view and the
 * helper, and onNewIntent repeats the parse-and-load sequence on the same views.
 */
package com.kwai.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.AppImmersiveUtils;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.combus.web.KwaiDefaultWebView;
import com.kwai.sdk.combus.web.WebViewHelper;
import com.kwai.sdk.combus.web.file.FileChooserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity that shows the page passed in the intent extras in a [[KwaiDefaultWebView]].
 */
public class KwaiWebViewActivity extends Activity {

    private String title;
    private String rightTitle;
    /**
     * Starts as the empty string, but parseIntent can set it to null when the extra_url key is
     * absent; every check uses TextUtils.isEmpty, which treats null and "" alike.
     */
    private String url = "";
    private final static String TAG = "KwaiWebViewActivity";
    protected WebViewHelper webViewHelper;
    private KwaiDefaultWebView webView;
    private ImageView backButton;
    private ImageView redDotView;
    private ProgressBar progressBar;
    private RelativeLayout titleBar;
    private TextView titleView;
    private TextView rightView;
    private boolean needShowTitle;
    /**
     * Set from the isRequestedOrientation extra; when false, onCreate leaves the screen
     * orientation as the system chooses.
     */
    private boolean orientationEnabled = true;
    /**
     * Created only for request code 1001; when non-null, the first load goes through the inner web
     * view with these headers.
     */
    private Map<String, String> headers = null;
    /**
     * Derived from the kwai_orientation query parameter of the URL, so the page itself picks
     * portrait or landscape.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Taken from the extra_request_code extra, default 0; initViews compares it against 1001.
     */
    int requestCode;

    private void initViews() {
        webView = (KwaiDefaultWebView) ResourceUtil.findViewByName(this, "activity_kwai_wb");
        backButton = (ImageView) ResourceUtil.findViewByName(this, "back_iv");
        titleView = (TextView) ResourceUtil.findViewByName(this, "title_tv");
        titleBar = (RelativeLayout) ResourceUtil.findViewByName(this, "title_bar");
        progressBar = (ProgressBar) ResourceUtil.findViewByName(this, "progressBar");
        rightView = (TextView) ResourceUtil.findViewByName(this, "right_tv");

        // The right-side button appears only when right_title is non-empty, and its click is not
        // handled here but reported to the router entry activity_web under the key right_click.
        if (!TextUtils.isEmpty(rightTitle)) {
            rightView.setVisibility(View.VISIBLE);
            rightView.setText(rightTitle);
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KwaiRouter.getInstance().get("activity_web").callbackUnRemove("right_click");
                }
            });
        }
        redDotView = (ImageView) ResourceUtil.findViewByName(this, "red_dot_iv");
        progressBar.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        // extra_need_show_title defaults to true, so the bar is hidden only when a caller passes
        // false.
        if (needShowTitle) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackOrFinish(false);
            }
        });
        // Runs before every load, including loads started from onNewIntent, so no earlier session
        // cookie reaches the page.
        clearCookies();

        if (requestCode == 1001) {
            headers = new HashMap<>(1);
            headers.put("Referer", "https://pay.example");
        }
        webView.setOverrideUrlCallback(new OverrideUrlCallback());

        webView.setTitleBarHandler(new KwaiDefaultWebView.TitleBarHandler() {
            @Override
            public void onTitleChanged(String newTitle) {
                // The page title is only shown when no fixed title is displayed
                if (TextUtils.isEmpty(KwaiWebViewActivity.this.title) || !needShowTitle) {
                    if (titleView != null) {
                        // An empty page title hides the title text instead of leaving the previous
                        // page's title on screen.
                        titleView.setVisibility(TextUtils.isEmpty(newTitle) ? View.GONE : View.VISIBLE);
                        titleView.setText(newTitle);
                    }
                }
            }
        });
        // Headers are only passed to the inner web view's two-argument loadUrl; without headers
        // the wrapper's own loadUrl is used.
        if (headers != null) {
            webView.getWebView().loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    private void parseIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // Bundle.getString returns null for a missing key, so each of these can be null after this
        // point.
        url = extras.getString("extra_url");
        title = extras.getString("extra_title");
        rightTitle = extras.getString("right_title");
        requestCode = extras.getInt("extra_request_code", 0);
        needShowTitle = extras.getBoolean("extra_need_show_title", true);
        orientationEnabled = extras.getBoolean("isRequestedOrientation", true);
        if (!TextUtils.isEmpty(url)) {
            // Example: "…?kwai_orientation=0" gives landscape, "=1" or no parameter gives
            // portrait. Any other integer leaves orientation at its earlier value, and a
            // non-numeric value throws NumberFormatException, which the callers catch.
            String orientationParams = Uri.parse(url).getQueryParameter("kwai_orientation");
            if (TextUtils.isEmpty(orientationParams) || Integer.parseInt(orientationParams) == 1) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (Integer.parseInt(orientationParams) == 0) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }


    private void clearCookies() {
        // The sync manager is created before CookieManager is used, as older platform versions
        // require; removeAllCookie clears the whole app-wide WebView cookie store, not only this
        // page's cookies.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    private void goBackOrFinish(boolean needCallbackCancel) {
        // With web history the press only steps back one page. Without history the activity
        // finishes, and needCallbackCancel true skips setResult so any earlier result stays in
        // place.
        if (webView != null && webView.getWebView() != null && webView.getWebView().canGoBack()) {
            webView.getWebView().goBack();
        } else {
            if (!needCallbackCancel) {
                setResult(RESULT_CANCELED, null);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parse failure is logged and creation goes on with the fields assigned so far, so a bad
        // orientation parameter never stops the page from loading.
        try {
            parseIntent(getIntent());
            if (orientationEnabled) {
                setRequestedOrientation(
                        orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            Logger.error(TAG, " error  ", e);
        }
        // The content view must be set before initViews, because findViewByName searches this
        // layout.
        setContentView(ResourceUtil.getLayoutId(this, "kwai_activity_web"));
        AppImmersiveUtils.startImmersiveMode(this, Color.TRANSPARENT, true);
        webViewHelper = new WebViewHelper();
        AppImmersiveUtils.adjustViewPaddingTop(this, findViewById(ResourceUtil.getIdByName(this, "root_view")));
        // Nothing to show, so the activity closes with RESULT_CANCELED instead of binding views.
        if (TextUtils.isEmpty(url)) {
            goBackOrFinish(false);
        } else {
            initViews();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(TAG, " onNewIntent");
        // As in onCreate, a parse failure is logged and the page goes on with what was parsed.
        try {
            parseIntent(intent);
        } catch (Exception e) {
            Logger.error(TAG, " error  ", e);
        }
        if (TextUtils.isEmpty(url)) {
            goBackOrFinish(false);
        } else {
            initViews();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so whether the activity closes on back is left entirely to the web
        // view's own back handling.
        if (webView != null) {
            webView.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // release can throw IllegalArgumentException; it is logged so destruction still
            // completes.
            try {
                webView.release();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            webView = null;
            // The helper is released only when a web view was created, so an activity closed for
            // an empty URL skips this.
            webViewHelper.release(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file chooser sees every result first, whatever the request code.
        FileChooserManager.getInstance().onActivityResult(requestCode, resultCode, data);
        // A successful result for request 2001 reloads the page from url, without the extra
        // headers used on the first load.
        if (resultCode == Activity.RESULT_OK && requestCode == 2001) {
            webView.loadUrl(url);
        }
        webViewHelper.onActivityResult(webView.getWebView(), this, requestCode, resultCode, data);
    }


    @Override
    public void finish() {
        super.finish();
        // Runs on every finish call, including the one in goBackOrFinish.
        webViewHelper.onFinish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so a file chooser waiting on a permission can continue.
        FileChooserManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
