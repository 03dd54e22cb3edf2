/*
 * For each URL the web view is about to follow, decides whether the web view keeps it (false) or
 * this callback takes it over (true). A URL it takes over is opened as a VIEW intent from
 * ActivityTracker's current Activity.
 */
package com.kwai.sdk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.web.KwaiDefaultWebView;

/**
 * The URL check of KwaiWebViewActivity's page: web URLs load in the page; any other scheme (tel:,
 * mailto:, an app's scheme) is offered to the app that handles it, from the top Activity.
 */
public class OverrideUrlCallback implements KwaiDefaultWebView.OverrideUrlListener {
    private static final String TAG = "OverrideUrlCallback";

    @Override
    public boolean loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        // The scheme match ignores case, so "HTTPS:" stays in the page, and a url with no scheme,
        // such as a relative path, stays as well.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)
                || "data".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)) {
            return false;
        }
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // With no live Activity the url is dropped but still reported as handled, so the web view
        // does not load it.
        if (activity == null) {
            return true;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "no app for " + url);
        }
        // Returns true even when no app could open the url, so the web view never loads a non-web
        // scheme itself.
        return true;
    }
}
