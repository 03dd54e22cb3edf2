/*
 * Runs login through an in-app H5 page. performLogin opens a KwaiH5LoginView in a frame over the
 * top activity and gives it a ResultReceiver; the page's result URL carries the auth code.
 * handleAuthCode then either passes the code to the game-live plugin or starts an
 * OauthLoginRequest, which does the server login with the same request ID and login type. Failures
 * go through failWithCode, so every outcome is reported to OauthStatistics under eventId.
 */
package com.kwai.sdk.subbus.account.login.oauth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.NetParamsProvider;
import com.kwai.sdk.combus.stat.OauthStatistics;
import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.combus.view.FrameViewContainer;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.LoginTypeChooser;
import com.kwai.sdk.subbus.account.login.view.KwaiH5LoginView;
import com.kwai.sdk.subbus.gamelive.IGameLive;

public class H5LoginRequest extends BaseLoginRequest {
    private final String cookie;
    private final int loginType;

    private String eventId;

    public H5LoginRequest(long requestID, int type, String cookie, String eventId) {
        super(requestID);
        this.cookie = cookie;
        this.loginType = type;
        this.eventId = eventId;
    }

    @Override
    protected void performLogin(final long loginRequestID) {
        // The page needs a live activity to attach to. With none, or with one that is finishing,
        // the request fails straight away.
        final Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) {
            Logger.info("GameH5OauthLoginRequest", "reqeust H5View in backgroud");
            failWithCode(KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR);
            return;
        }

        OauthStatistics.reportStart(false, eventId);

        final Bundle bundle = new Bundle();
        String scope = LoginManager.getInstance().getScope();

        // In live-login mode the page opens with the fixed scope "live" instead of LoginManager's
        // scope.
        if (LoginTypeChooser.isLiveLogin()) {
            scope = "live";
        }
        bundle.putString("extra_url", NetParamsProvider.getH5LoginUrl(scope));
        bundle.putInt("extra_request_code", 1000);
        // The cookie must not be null. An empty string means no cookie; a non-empty one also marks
        // the page as the authorization page.
        if (!cookie.isEmpty()) {
            bundle.putString("extra_cookie", cookie);
            bundle.putBoolean("extra_is_authorization_h5_page", true);
        }

        // The receiver posts to mainHandler, so onReceiveResult always runs on the main thread.
        // RESULT_OK with a non-empty URL yields the "code" query value, which may be null.
        // RESULT_OK with no URL is an OAuth error, and any other result code counts as a user
        // cancel.
        ResultReceiver result = new ResultReceiver(mainHandler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Logger.info("GameH5OauthLoginRequest", "setResult to resultCode : " + resultCode);
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String url = resultData.getString("result");
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        final String code = uri.getQueryParameter("code");
                        Logger.info("GameH5OauthLoginRequest", "setResult to code : " + code);
                        uri.getQueryParameter("STATE");

                        handleAuthCode(code);
                    } else {
                        failWithCode(KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR);
                    }
                } else {
                    failWithCode(KwaiErrorCode.KWAI_ERROR_USER_CANCEL);
                }
            }
        };
        bundle.putParcelable("key_result_receiver", result);

        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is built with the activity checked above, but it is added to whichever
                // activity is on top when this runnable runs.
                KwaiH5LoginView kwaiH5LoginView = new KwaiH5LoginView(activity, bundle);
                kwaiH5LoginView.setRequest(1000);
                FrameViewContainer.getCurrent().addFrame(ActivityTracker.getInstance().getTopActivity(), kwaiH5LoginView);
            }
        });
    }

    /**
     * The statistic records 1 for a non-empty code and the OAuth error otherwise, but the code is
     * passed on either way. An empty code then fails inside OauthLoginRequest's own check.
     */
    public void handleAuthCode(String authCode) {
        if (TextUtils.isEmpty(authCode)) {
            OauthStatistics.reportResult(false, KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR, eventId);
        } else {
            OauthStatistics.reportResult(false, 1, eventId);
        }
        if (LoginTypeChooser.isLiveLogin()) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onLoginFinished(false);
            }
            PluginManager.getPlugin(IGameLive.class).onAuthSuccess(authCode);
        } else {
            if (listenerRef != null && listenerRef.get() != null) {
                // Passing the still-live listener lets the follow-up request report to the same
                // caller. If the listener has been collected, the follow-up runs without one.
                new OauthLoginRequest(requestId, loginType, authCode, listenerRef.get()).start();
            } else {
                new OauthLoginRequest(requestId, loginType, authCode).start();
            }
        }
    }

    public void failWithCode(int errorCode) {
        OauthStatistics.reportResult(false, errorCode, eventId);
        fail(errorCode);
    }

    /**
     * Field initializers run during construction, so this handler exists before performLogin can
     * use it, even though it is declared last.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
}
