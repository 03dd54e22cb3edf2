/*
 * Base for authorization requests handed to an external app. launchAuthorization picks an app and
 * scheme, puts the subclass's buildRequestBundle extras on an ACTION_VIEW intent and starts it for
 * a result. The started request is kept in the static currentRequest so that the code handling the
 * activity result can find it and call notifySuccess or abort; both of these clear it. Every
 * outcome is reported to OauthStatistics and then passed to the weakly held OauthCallback.
 */
package com.kwai.sdk.subbus.account.login.oauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.stat.OauthStatistics;
import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.subbus.account.login.KwaiAppHelper;
import com.kwai.sdk.subbus.account.login.ui.callback.OauthCallback;

import java.lang.ref.WeakReference;

public abstract class OauthRequest {
    protected final WeakReference<OauthCallback> callbackRef;
    protected String scope;
    /**
     * Set only after an intent starts without an exception. There is one static slot, so a later
     * launch replaces the earlier request.
     */
    public static OauthRequest currentRequest;

    public OauthRequest(OauthCallback callback, String scope) {
        this.callbackRef = new WeakReference<OauthCallback>(callback);
        this.scope = scope;
    }

    private void notifyFail(int errorCode) {
        OauthStatistics.reportResult(true, errorCode, scope);
        if (callbackRef.get() != null) {
            callbackRef.get().onFail(errorCode);
        }
    }

    /**
     * With no usable top activity, the method returns without calling the callback or recording
     * statistics.
     */
    public void launchAuthorization() {
        final Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final int requestCode = 0;
            if(!KwaiAppHelper.isOauthEnabled() || !KwaiAppHelper.isKwaiAppInstalled(AppContextHolder.getContext())) {
                notifyFail(KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR);
                return;
            }

        Pair<String, String> oauthScheme = KwaiAppHelper.getOauthScheme();
        Logger.info("GameOauthRequest", " oauthScheme first :" + oauthScheme.first);
        Logger.info("GameOauthRequest", " oauthScheme second :" + oauthScheme.second);
        // True only when the first scheme was used. That is the one case in which the second
        // scheme can be tried after an ActivityNotFoundException.
        boolean isNeedBack = false;
        Intent intent = null;
        // The first scheme wins when both are present. With only the second scheme there is no
        // fallback, and with neither the request fails.
        if (!TextUtils.isEmpty(oauthScheme.first)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(oauthScheme.first));
            intent.setPackage("com.example.videoapp");
            isNeedBack = true;
        } else if (!TextUtils.isEmpty(oauthScheme.second)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(oauthScheme.second));
            intent.setPackage("com.example.videolite");
        } else {
            Logger.info("GameOauthRequest", " has no schema");
            notifyFail(KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR);
            return;
        }

        Logger.info("GameOauthRequest", "intent:" + intent.toString());

        OauthStatistics.reportStart(true, scope);
        final Bundle bundle = buildRequestBundle();
        intent.putExtras(bundle);
        try {
            // Checked again because the activity may have begun finishing since the first check.
            // Returning here leaves the callback uncalled, although the start has already been
            // reported.
            if (activity.isFinishing()) {
                Logger.info("GameOauthRequest", "Please don't finish activity");
                return;
            }

            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(ResourceUtil.getAnimId(activity, "kwai_fade_in"), 0);
            currentRequest = this;
        } catch (ActivityNotFoundException e) {
            Logger.info("GameOauthRequest", "Kwai activity not found");
            // Falls back only when the first package was the one tried and a second scheme exists.
            // Otherwise the failure is final.
            if (!isNeedBack || TextUtils.isEmpty(oauthScheme.second)) {
                notifyFail(KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR);
                return;
            }

            // first app missing: retry with the second scheme
            Intent liteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(oauthScheme.second));
            liteIntent.setPackage("com.example.videolite");
            liteIntent.putExtras(bundle);
            try {
                if (activity.isFinishing()) {
                    Logger.info("GameOauthRequest", "Please don't finish activity");
                    return;
                }
                activity.startActivityForResult(liteIntent, requestCode);
                activity.overridePendingTransition(ResourceUtil.getAnimId(activity, "kwai_fade_in"), 0);
                currentRequest = this;
            } catch (ActivityNotFoundException ex) {
                Logger.info("GameOauthRequest", "second Kwai activity not found");
                notifyFail(KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR);
            } catch (SecurityException ex) {
                Logger.info("GameOauthRequest", "" + ex.getMessage());
                notifyFail(KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR);
            }
        } catch (SecurityException e) {
            Logger.info("GameOauthRequest", "" + e.getMessage());
            notifyFail(KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR);
        }

    }

    protected abstract Bundle buildRequestBundle();

    /**
     * An empty code is counted as an OAuth error in the statistics, yet onSuccess is still called
     * with it.
     */
    public void notifySuccess(String authCode) {
        if (TextUtils.isEmpty(authCode)) {
            OauthStatistics.reportResult(true, KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR, scope);
        } else {
            OauthStatistics.reportResult(true, 1, scope);
        }
        currentRequest = null;
        if (callbackRef.get() != null) {
            callbackRef.get().onSuccess(authCode);
        }
    }

    /**
     * Clears the current request before reporting, so this request can no longer be found through
     * currentRequest.
     */
    public void abort(int errorCode) {
        currentRequest = null;
        notifyFail(errorCode);
    }
}
