// Stand-in for Yoda's controller.YodaWebViewActivityController (the maker's hybrid web container
// library, not served by any Maven registry): runs the page of YodaWebViewActivity. It opens the url of
// the intent's "model" LaunchModel in the first WebView of the activity's layout, takes back presses
// for the page's history, hands file-chooser results back to the page and follows the lifecycle.
package com.kwai.yoda.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kwai.yoda.model.LaunchModel;

public class YodaWebViewActivityController {
    private static final String TAG = "YodaController";
    private static final int REQUEST_FILE_CHOOSER = 0x5944;

    private final Activity mActivity;
    private WebView mWebView;
    private ValueCallback<Uri[]> mFilePathCallback;

    public YodaWebViewActivityController(Activity activity) {
        mActivity = activity;
    }

    /**
     * Without a model, a url or a WebView in the layout there is no page to show, and the activity
     * finishes.
     */
    public void onCreate() {
        Object model = mActivity.getIntent().getSerializableExtra("model");
        String url = model instanceof LaunchModel ? ((LaunchModel) model).getUrl() : null;
        mWebView = findWebView(mActivity.getWindow().getDecorView());
        if (TextUtils.isEmpty(url) || mWebView == null) {
            Log.e(TAG, "nothing to show, url=" + url + ", webView=" + mWebView);
            mActivity.finish();
            return;
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                return showFileChooser(filePathCallback, fileChooserParams);
            }
        });
        mWebView.loadUrl(url);
    }

    /**
     * True when the page went back in its own history, so the activity stays.
     */
    public boolean interceptBackPress() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * True when the result answered the page's file chooser.
     */
    public boolean interceptActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallback == null) {
            return false;
        }
        mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        mFilePathCallback = null;
        return true;
    }

    public void onStart() {
        // The page is paused and resumed with onPause/onResume; nothing else follows start/stop.
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void onStop() {
        // See onStart.
    }

    public void onDestroy() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        if (mWebView != null) {
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
    }

    private boolean showFileChooser(ValueCallback<Uri[]> callback,
            WebChromeClient.FileChooserParams params) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = callback;
        try {
            mActivity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
            return true;
        } catch (ActivityNotFoundException e) {
            mFilePathCallback = null;
            return false;
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
