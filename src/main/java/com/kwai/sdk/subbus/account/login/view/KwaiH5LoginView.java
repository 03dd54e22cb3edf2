/*
 * Shows a web login page inside a FrameView and turns a navigation to the configured H5 login
 * redirect URL into a result. attachActivity reads the bundle in processParams, inflates the
 * layout and finishes if no URL was given. Otherwise initView resets and reseeds WebView cookies,
 * installs the URL-override and page-finished callbacks, and loads the page. When the request code
 * is 1000 and the page navigates to the redirect URL, the full URL goes out in three ways: as the
 * activity result, through the optional ResultReceiver and to the view_h5_login router callback;
 * the view then finishes. Statistics events are sent only for pages flagged as authorization
 * pages.
 */
package com.kwai.sdk.subbus.account.login.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.NetParamsProvider;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.combus.util.ViewUtil;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.view.FrameView;
import com.kwai.sdk.combus.view.router.KwaiRouter;
import com.kwai.sdk.combus.web.KwaiDefaultWebView;

import java.util.HashMap;
import java.util.Map;

public class KwaiH5LoginView extends FrameView {
    private static final String TAG = "KwaiH5LoginActivity";

    /**
     * Bundle keys read by processParams; the ResultReceiver travels under the literal key
     * key_result_receiver.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_REQUEST_CODE = "extra_request_code";
    public static final String EXTRA_COOKIE = "extra_cookie";
    public static final String EXTRA_IS_AUTHORIZATION_H5_PAGE = "extra_is_authorization_h5_page";

    /**
     * Set once any page finishes loading; logClickEvent reports it as loadStatus 1, otherwise 2.
     */
    private boolean mHasLoadSuccess = false;
    private RelativeLayout mRootView;
    private ResultReceiver mResultReceiver;

    private String mUrl;
    private String mCookie;
    private boolean mIsAuthorizationH5Page;
    private ImageView mCloseBtn;

    private KwaiDefaultWebView mDefaultWebView;


    private void initView() {
        // Relies on attachActivity having already inflated mRootView and filled mUrl through
        // processParams.
        mDefaultWebView = mRootView.findViewById(ResourceUtil.getId(getActivity(), "webview"));
        mDefaultWebView.setRadius(ViewUtil.dp2px(12));
        mDefaultWebView.setProgressBarBackground(mActivity.getResources().getDrawable(ResourceUtil.getDrawable(mActivity, "kwai_webview_dark_loading_line")));
        mDefaultWebView.setProgressPadding(ViewUtil.dp2px(8), 0, ViewUtil.dp2px(8), 0);
        mCloseBtn = mRootView.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        // Cookies are reset before loadUrl so the first request carries only the cookies passed in
        // the bundle. removeAllCookie also needs mDefaultWebView assigned above, because it takes
        // its context from it.
        removeAllCookie();
        initWebView();
        Logger.info(TAG, " murl : " + mUrl);
        mDefaultWebView.loadUrl(mUrl);
        // The empty listener makes the root clickable, so taps on its empty parts are consumed
        // there instead of passing to views beneath it.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logClickEvent("allin_sdk_kwai_authorization_h5_close_click", 1, "");
                // Result 1014 stands only when there is no ResultReceiver; with one, 1014 is sent
                // to the receiver and the view's own result becomes 1002.
                setResult(1014);
                if (mResultReceiver != null) {
                    mResultReceiver.send(1014, new Bundle());
                    setResult(1002);
                }
                finish();
            }
        });
    }

    private void initWebView() {
        mDefaultWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mDefaultWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mDefaultWebView.setOverrideUrlCallback(new KwaiDefaultWebView.OverrideUrlListener() {
            @Override
            public boolean loadUrl(String url) {
                boolean isUrlHandle = false;
                // Only request code 1000 intercepts redirects; for any other code every URL loads
                // normally and false is returned.
                if (mRequestCode == 1000) {
                    //处理授权
                    if (url.trim().toLowerCase().startsWith(NetParamsProvider.getH5LoginRedirectUrl().trim().toLowerCase())) {
                        // Returning true stops the WebView from loading the redirect itself; the
                        // result delivery is posted to run later on the UI thread.
                        isUrlHandle = true;
                        Logger.info(TAG, "begin to result : " + url);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logClickEvent("allin_sdk_kwai_authorization_h5_auth_success", 1, "");
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // Callers receive the whole redirect URL, query parameters
                                // included, under the key result.
                                bundle.putString("result", url);
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, intent);
                                Logger.info(TAG, "setResult to view : " + url);
                                if (mResultReceiver != null) {
                                    Logger.info(TAG, "setResult to listener : " + url);
                                    mResultReceiver.send(Activity.RESULT_OK, bundle);
                                }
                                KwaiRouter.RouterOperator routerOperator = KwaiRouter.getInstance().get("view_h5_login");
                                if (routerOperator != null) {
                                    routerOperator.callback(url);
                                }
                                finish();
                            }
                        });

                    }
                }
                return isUrlHandle;
            }
        });
        mDefaultWebView.setLoadFinishCallback(new KwaiDefaultWebView.LoadFinishListener() {
            @Override
            public void loadFinish(String url) {
                Logger.debug(TAG, " onPageFinished : " + url);
                // Set on every finished page, not only the first, and never cleared.
                mHasLoadSuccess = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logPageShowResultEvent();
                    }
                });
            }
        });
        logPageShowEvent();
    }

    private void removeAllCookie() {
        // CookieSyncManager.createInstance must run before the getInstance call at the end, which
        // throws if no instance was created.
        CookieSyncManager.createInstance(mDefaultWebView.getContext());
        CookieManager.getInstance().removeAllCookie();

        if (!TextUtils.isEmpty(mCookie)) {
            // Segments keep any space after a semicolon, so a cookie string a=1; b=2 yields "a=1"
            // and " b=2".
            String[] cookies = mCookie.split(";");
            if (cookies != null && cookies.length > 0) {
                Uri uri = Uri.parse(mUrl);
                String domain;
                // The cookie domain follows the page host: for example m.video-main.example maps
                // to .video-main.example, and any host outside the two listed suffixes falls back
                // to .billing.example.
                if (uri.getHost().endsWith(".video-main.example")) {
                    domain = ".video-main.example";
                } else if (uri.getHost().endsWith(".video-alt.example")) {
                    domain = ".video-alt.example";
                } else {
                    domain = ".billing.example";
                }
                CookieManager.getInstance().setAcceptCookie(true);
                // Each segment is set three times: for the full page URL, for the chosen shared
                // domain and for the exact host.
                for (String item : cookies) {
                    CookieManager.getInstance().setCookie(mUrl, item);
                    CookieManager.getInstance().setCookie(domain, item);
                    CookieManager.getInstance().setCookie(uri.getHost(), item);
                }
            }
        }
        CookieSyncManager.getInstance().sync();
    }

    private void logPageShowEvent() {
        // Each of the three logging helpers is a no-op unless the bundle flagged this as an
        // authorization page.
        if (!mIsAuthorizationH5Page) {
            return;
        }
        AccountStatistics.logEvent("allin_sdk_kwai_authorization_h5_page_show", null);
    }

    private void logPageShowResultEvent() {
        if (!mIsAuthorizationH5Page) {
            return;
        }
        AccountStatistics.logEvent("allin_sdk_kwai_authorization_h5_page_show_result", null);
    }

    private void logClickEvent(String action, int result, String errorMsg) {
        if (!mIsAuthorizationH5Page) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("loadStatus", mHasLoadSuccess ? "1" : "2");
        map.put("result", String.valueOf(result));
        map.put("errorMsg", errorMsg);
        AccountStatistics.logEvent(action, map);
    }

    public KwaiH5LoginView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);

        this.mActivity = activity;
        // processParams runs before inflation and initView because both depend on mUrl and the
        // other fields it fills.
        processParams(mParams);
        int layoutRes = ResourceUtil.getLayout(getActivity(), "kwaisdk_activity_kwai_login_h5");
        mRootView = (RelativeLayout) LayoutInflater.from(activity).inflate(layoutRes, null);
        // With no URL, initView never runs and mDefaultWebView stays null; detachedActivity checks
        // for that case.
        if (TextUtils.isEmpty(mUrl)) {
            finish();
        } else {
            initView();
        }
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public void processParams(Bundle bundle) {
        mUrl = bundle.getString(EXTRA_URL);
        mRequestCode = bundle.getInt(EXTRA_REQUEST_CODE, 0);
        mCookie = bundle.getString(EXTRA_COOKIE);
        mIsAuthorizationH5Page = bundle.getBoolean(EXTRA_IS_AUTHORIZATION_H5_PAGE);
        mResultReceiver = bundle.getParcelable("key_result_receiver");
        Logger.info(TAG, "mUrl : " + mUrl + ", mResultReceiver:" + mResultReceiver);
    }

    @Override
    public boolean onBackPressed() {
        // Back first walks the WebView history; only on its first page does the base class handle
        // the press.
        if (mDefaultWebView.getWebView().canGoBack()) {
            mDefaultWebView.getWebView().goBack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void detachedActivity() {
        super.detachedActivity();
        if (mDefaultWebView != null) {
            mDefaultWebView.release();
        }
    }
}
