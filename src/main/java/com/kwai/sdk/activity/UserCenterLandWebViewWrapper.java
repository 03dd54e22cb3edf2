/*
 * Drives a landscape user-center panel inside an existing activity layout, switching one area
 * between an embedded web page and a native account-management block. loadUrl reveals the web area
 * and hides the account block before posting the actual load, and showAccountManage does the
 * reverse and refreshes the user info. handleBack picks what a back press means in a fixed order:
 * close the activity when finishOnBack is set, ask the page while the logout page is open, step
 * back in web history, or reset the panel and notify ResetListeners. originTitle and
 * currentSubTitle keep the first title and subtitle of a web session so they can be restored when
 * history reaches its first entry.
 */
package com.kwai.sdk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import com.kwai.sdk.callback.KwaiSdkCallbackRegistry;
import com.kwai.sdk.combus.net.NetParamsProvider;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.stat.AccountStatistics;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.combus.util.ViewUtil;
import com.kwai.sdk.combus.web.KwaiDefaultWebView;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.login.bean.User;
import com.kwai.sdk.subbus.account.usercenter.presenter.AccountActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCenterLandWebViewWrapper {
    /**
     * All views are looked up by name in this activity from the constructor, so its content view
     * must already be set when the wrapper is created.
     */
    Activity activity;
    private View titleBar;
    private ImageView backButton;
    KwaiDefaultWebView webView;
    private View webRoot;
    private View webViewSplit;
    private final AccountActionListener accountListener;
    private TextView phoneNumView;
    private ImageView bindIcon;
    private LinearLayout accountCenterLayout;
    private RelativeLayout switchAccountLayout;
    private RelativeLayout deleteAccountLayout;
    /**
     * Filled by addResetListener and called in insertion order from resetView.
     */
    private final List<ResetListener> resetListeners;
    /**
     * Holds the first non-empty title since the last clear; "" means none has been recorded yet.
     */
    private String originTitle = "";
    private String currentSubTitle = "";
    private TextView rightView;
    private TextView titleView;
    /**
     * Controls corner rounding in loadUrl and setTitleBarVisible, and whether resetView restyles
     * the list background or makes the list visible.
     */
    private boolean roundBottomCorner = false;
    /**
     * True from the moment the logout page is opened until the page declines to handle a back
     * press.
     */
    private boolean logoutPending = false;
    /**
     * When true, back always closes the whole activity, ahead of every other back rule.
     */
    private boolean finishOnBack = false;

    public UserCenterLandWebViewWrapper(Activity activity, AccountActionListener accountListener) {
        this.activity = activity;
        this.accountListener = accountListener;
        initViews();
        resetListeners = new ArrayList<>();
    }

    /**
     * Returns a fresh empty map each call; passed to appendQuery it leaves the URL unchanged.
     */
    final Map<String, String> createParams() {
        return new HashMap<>();
    }

    /**
     * Example: "a?x=1" with {k=v} gives "a?x=1&k=v", and "a" gives "a?k=v". Pairs follow the map's
     * key order and are not URL-encoded.
     */
    final String appendQuery(String targetUrl, Map<String, String> params) {
        if (params.size() == 0)
            return targetUrl;
        else {
            StringBuilder query = new StringBuilder();

            for (String key : params.keySet()) {
                query.append(key).append("=").append(params.get(key)).append("&");
            }

            String paramsString = query.toString();
            // Drops the trailing "&" left by the loop.
            paramsString = paramsString.substring(0, paramsString.length() - 1);

            return targetUrl.contains("?") ? targetUrl + "&" + paramsString : targetUrl + "?" + paramsString;
        }
    }

    private void initViews() {
        webRoot = ResourceUtil.findViewByName(activity, "web_root");
        webView = (KwaiDefaultWebView) ResourceUtil.findViewByName(activity, "activity_kwai_wb");
        // Corners are rounded by 16dp, and the built-in loading indicator is turned off for this
        // panel.
        webView.setRadius(ViewUtil.dp2px(16));
        webView.setShowLoading(false);
        webViewSplit = ResourceUtil.findViewByName(activity, "webview_split");
        phoneNumView = (TextView) ResourceUtil.findViewByName(activity, "phone_num");
        bindIcon = (ImageView) ResourceUtil.findViewByName(activity, "icon_bind");
        backButton = (ImageView) ResourceUtil.findViewByName(activity, "back_iv");

        accountCenterLayout = (LinearLayout) ResourceUtil.findViewByName(activity, "kwai_user_center_account");
        switchAccountLayout = (RelativeLayout) ResourceUtil.findViewByName(activity, "kwai_switch_account");
        deleteAccountLayout = (RelativeLayout) ResourceUtil.findViewByName(activity, "kwai_delete_account");
        View.OnClickListener backClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        };
        backButton.setOnClickListener(backClick);

        // The hit rectangle is read as the view stands when initViews runs.
        expandTouchArea(backButton);
        titleBar = ResourceUtil.findViewByName(activity, "title_bar");
        titleView = (TextView) ResourceUtil.findViewByName(activity, "title_tv");
        rightView = (TextView) ResourceUtil.findViewByName(activity, "right_tv");
        // Hidden until setSubTitle shows it.
        rightView.setVisibility(View.GONE);

        switchAccountLayout.setOnClickListener(new SwitchAccountClickListener());

        deleteAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the logout flow so that handleBack asks the page before leaving it; the
                // old page and titles are cleared first.
                logoutPending = true;
                clearWebView();
                AccountStatistics.report("allin_sdk_account_logout");
                loadUrl(NetParamsProvider.getAccountLogoutUrl());
            }
        });

    }


    // Asks the page whether it handles the back action itself; the result is "true" if it does
    private void callBackHandle(ValueCallback<String> callback) {
        // evaluateJavascript exists only from KitKat; older devices get "false", so back leaves
        // the logout page straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getWebView().evaluateJavascript("javascript:H5_KWAISDK_BACK_HANDLE()", callback);
        } else {
            callback.onReceiveValue("false");
        }
    }


    // Enlarges the clickable area of the view to the right and bottom
    private void expandTouchArea(View view) {
        Rect touchArea = new Rect();
        view.getHitRect(touchArea);
        // Example: a 40×40dp button answers touches across 120dp to the right and 120dp downward.
        touchArea.right += ViewUtil.dp2px(80);
        touchArea.bottom += ViewUtil.dp2px(80);
        TouchDelegate touchDelegate = new TouchDelegate(touchArea, view);
        // A parent holds one TouchDelegate, so this replaces any delegate already set on the
        // parent.
        if (view.getParent() instanceof View) {
            Logger.debug("UserCenterLandWebViewWr", "TouchDelegate ");
            ((View) view.getParent()).setTouchDelegate(touchDelegate);
        }
    }

    @UiThread
    public void addResetListener(ResetListener listener) {
        // Registering the same listener twice (by equals) keeps a single entry, so it fires once
        // per reset.
        if (!resetListeners.contains(listener)) {
            resetListeners.add(listener);
        }
    }

    public void setFinishOnBack(boolean finishOnBack) {
        this.finishOnBack = finishOnBack;
    }

    public void setRoundBottomCorner(boolean roundBottomCorner) {
        this.roundBottomCorner = roundBottomCorner;
    }

    public void setTitle(String title) {
        setTitleBarVisible(true);
        // Example: setTitle("A") then setTitle("B") shows "B" but keeps "A" as originTitle until
        // clearWebView or showAccountManage.
        if (TextUtils.isEmpty(originTitle)) {
            originTitle = title;
        }
        titleView.setText(title);
    }

    public void setSubTitle(String title) {
        // Same first-value rule as setTitle, restored by handleBack.
        if (TextUtils.isEmpty(currentSubTitle)) {
            currentSubTitle = title;
        }
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(title);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void loadUrl(String url) {
        webRoot.setVisibility(View.VISIBLE);
        accountCenterLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // The page starts fully transparent; this method does not raise the alpha again.
        webView.getWebView().setBackgroundColor(Color.TRANSPARENT);
        webView.getWebView().setAlpha(0f);
        webView.setRightBottomCorner(roundBottomCorner);

        // createParams is empty, so the logged URL is the plain url.
        Logger.debug("UserCenterLandWebViewWr", " url load : " + appendQuery(url, createParams()));
        webView.setProgressBarBackground(activity.getResources()
                .getDrawable(ResourceUtil.getDrawableId(activity, "kwai_webview_dark_loading_line")));
        if (webViewSplit != null)
            webViewSplit.setVisibility(View.VISIBLE);
        // The load runs from LoadUrlTask about 10ms later on the web view's message queue, so
        // loadUrl returns before loading starts.
        webView.getWebView().postDelayed(new LoadUrlTask(this, url), 10);
    }

    public void handleBack() {
        if (finishOnBack) {
            activity.finish();
            return;
        }
        if (logoutPending) {
            callBackHandle(new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    Logger.debug("UserCenterLandWebViewWr", " value : " + result);
                    // parseBoolean is true only for "true" (any case); null, "null" or any other
                    // answer counts as not handled and returns to account management.
                    boolean canBack = Boolean.parseBoolean(result);
                    if (canBack) {
                        return;
                    }
                    logoutPending = false;
                    clearWebView();
                    showAccountManage();
                }
            });
            return;
        }
        // Without history the panel is reset instead of stepping back.
        if (webView.getWebView().canGoBack()) {
            Logger.debug("BaseWebView", " go back");
            webView.getWebView().goBack();
            Logger.debug("BaseWebView", " go back");
            // When history now reports no earlier page, the first recorded title and subtitle are
            // shown again.
            if (!webView.getWebView().canGoBack()) {
                Logger.debug("UserCenterLandWebViewWr", " set origin title :" + originTitle + " , currentSubTitle : " + currentSubTitle);
                titleView.setText(originTitle);
                rightView.setText(currentSubTitle);
            }
        } else {
            // History is exhausted: the web area and subtitle are hidden here, and resetView then
            // blanks the page and notifies listeners.
            rightView.setOnClickListener(null);
            rightView.setVisibility(View.GONE);
            rightView.setText("");
            webRoot.setVisibility(View.GONE);
            titleView.setText("");
            if (webViewSplit != null) {
                webViewSplit.setVisibility(View.GONE);
            }
            resetView();
        }
    }

    public void setTitleBarVisible(boolean visible) {
        if (visible) {
            titleBar.setVisibility(View.VISIBLE);
            // With the title bar on top, the top-right corner is square; the top-left stays
            // rounded only in roundBottomCorner mode.
            webView.setRightTopCorner(false);
            if (!roundBottomCorner) {
                webView.setLeftTopCorner(false);
            }
            webView.resetLayoutMargins();
        } else {
            titleBar.setVisibility(View.GONE);
            // Without a title bar the web view's top corners are rounded, and the progress line is
            // padded (16dp right, or 20dp both sides) to stay clear of them.
            if (roundBottomCorner) {
                webView.setRightTopCorner(true);
                webView.setProgressPadding(0,0, ViewUtil.dp2px(16),0);
            } else {
                webView.setProgressPadding(ViewUtil.dp2px(20), 0, ViewUtil.dp2px(20), 0);
                webView.setRightTopCorner(true);
                webView.setLeftTopCorner(true);
            }
        }
    }

    public void clearWebView() {
        // Also forgets the recorded titles, so the next setTitle and setSubTitle record fresh
        // values.
        webView.loadUrl("about:blank");
        webView.setClearHistory(true);
        originTitle = "";
        currentSubTitle = "";
    }

    public void resetView() {
        webView.setClearHistory(true);
        webView.loadUrl("about:blank");
        rightView.setOnClickListener(null);
        rightView.setVisibility(View.GONE);
        rightView.setText("");
        webRoot.setVisibility(View.GONE);
        titleView.setText("");
        if (webViewSplit != null) {
            webViewSplit.setVisibility(View.GONE);
        }
        // The list view is restyled in roundBottomCorner mode and made visible otherwise.
        if (roundBottomCorner) {
            activity.findViewById(ResourceUtil.getId(activity, "lv_listview")).setBackgroundResource(ResourceUtil.getDrawableId(activity, "kwai_usercenter_land_layout_bg"));
        } else {
            activity.findViewById(ResourceUtil.getId(activity, "lv_listview")).setVisibility(View.VISIBLE);
        }
        // Listeners run after the panel is back in its reset state.
        for (ResetListener resetListener : resetListeners) {
            resetListener.onReset();
        }
    }

    public void updateUserInfo() {

        User user = KwaiAccountManager.getInstance().getUser();
        // A named user gets the name and no bind action. An anonymous user gets fixed placeholder
        // text, and both the text and the bind icon call onBindAccount through one shared
        // listener.
        if (!user.isAnonymous()) {
            bindIcon.setVisibility(View.GONE);
            phoneNumView.setText(user.getUser_name());
            phoneNumView.setOnClickListener(null);
        } else {
            phoneNumView.setText("未绑定");
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountListener.onBindAccount();
                }
            };
            phoneNumView.setOnClickListener(l);
            bindIcon.setVisibility(View.VISIBLE);
            bindIcon.setOnClickListener(l);
        }
    }

    public void showAccountManage() {

        // The web area stays visible as a container, but the web view inside is blanked and hidden
        // so the native account block shows.
        webRoot.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        webView.loadUrl("about:blank");
        webView.setClearHistory(true);
        if (webViewSplit != null) {
            webViewSplit.setVisibility(View.VISIBLE);
        }
        rightView.setOnClickListener(null);
        rightView.setVisibility(View.GONE);
        rightView.setText("");
        titleView.setText("账号管理");
        // Recorded as originTitle so a later history restore brings back this same title.
        originTitle = "账号管理";
        webView.setVisibility(View.GONE);
        accountCenterLayout.setVisibility(View.VISIBLE);
        updateUserInfo();

    }

    public void destroyWebView() {
        Logger.info("UserCenterLandWebViewWr", " onDestory webview");
        if (webView != null) {
            // The progress handler is detached before release.
            webView.setOnProgressHandler(null);
            try {
                webView.release();
            } catch (IllegalArgumentException e) {
                Log.e("UserCenterLandWebViewWr", Log.getStackTraceString(e));
            }
            // Null afterwards, so the guard above makes repeat calls do nothing.
            webView = null;
        }
    }

    /**
     * Called from resetView once per reset, after the panel has been cleared.
     */
    public interface ResetListener {
        void onReset();
    }

    static class SwitchAccountTask implements Runnable {
        @Override
        public void run() {
            // Runs switchAccount on the callback currently held by KwaiSdkCallbackRegistry.
            KwaiSdkCallbackRegistry.getCallback().switchAccount();
        }
    }


}
