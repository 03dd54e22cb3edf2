/*
 * Runs the login flow as a single instance for the whole process. login and cloudLogin store the
 * caller's listener under a new request id, and the result comes back through onLoginSuccess or
 * notifyLoginFailed with that id, which removes the entry so each listener hears at most once.
 * loginSuccess is the shared login flag. It is set on success and cleared on logoff, and login,
 * logoff and switchLogin read it to refuse calls made in the wrong state. Status listeners hear
 * every login and logout. The logout listener and the live authorisation callback are held here so
 * they outlive the requests that hold them weakly.
 */
package com.kwai.sdk.subbus.account.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.component.activity.HandleOAuthCallbackActivity;
import com.kwai.sdk.OnLoginResultListener;
import com.kwai.sdk.OnLogoffResultListener;
import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.combus.UserCenterCache;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.combus.view.FrameViewContainer;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.subbus.account.login.listeners.ILoginStatusChangeListener;
import com.kwai.sdk.subbus.account.login.listeners.LogoutListener;
import com.kwai.sdk.subbus.account.login.listeners.OAuthCallbackHandler;
import com.kwai.sdk.subbus.account.login.oauth.CloudAuthLoginRequest;
import com.kwai.sdk.subbus.account.login.oauth.H5LoginRequest;
import com.kwai.sdk.subbus.account.login.oauth.LiveOauthRequest;
import com.kwai.sdk.subbus.account.login.oauth.LogoutRequest;
import com.kwai.sdk.subbus.account.login.type.H5LoginType;
import com.kwai.sdk.subbus.account.login.ui.callback.OauthCallback;
import com.kwai.sdk.subbus.account.login.view.KwaiLoginView;
import com.kwai.sdk.subbus.gamelive.IGameLive;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 登录管理: the login listeners of the running logins (by request id), the login state and the
 * login status listeners.
 */
public class LoginManager {

    private static final String TAG = "LoginManager";

    /**
     * Created eagerly when the class loads, so the callback registration and session restore in
     * the constructor run on first use of LoginManager.
     */
    private static final LoginManager instance = new LoginManager();

    /**
     * Keyed by request id. An entry lives from registration until the first success or failure for
     * that id, and while the map is not empty, login treats another login as running.
     */
    private final Map<Long, OnLoginResultListener> loginListeners = new ConcurrentHashMap<>();

    private final List<ILoginStatusChangeListener> statusListeners = new CopyOnWriteArrayList<>();

    /**
     * Starts at 1 and only counts up, so the id 0 passed to the logoff and live H5 requests never
     * matches a stored listener.
     */
    private final AtomicLong nextRequestId = new AtomicLong(1);

    /**
     * volatile, so a write on one thread is seen by login, logoff and switchLogin on others.
     */
    private volatile boolean loginSuccess;

    /**
     * The logoff waiting for the server, held here because LogoutRequest holds its listener weakly.
     */
    private LogoutListener pendingLogout;

    /**
     * The live authorisation's callback, held here because OauthRequest holds it weakly.
     */
    private OauthCallback liveAuthCallback;

    private LoginManager() {
        // The video app's answer arrives at HandleOAuthCallbackActivity, which hands it on here.
        HandleOAuthCallbackActivity.setOAuthCallback(new OAuthCallbackHandler());
        // A session saved by an earlier start is restored: logged in while its token is saved.
        loginSuccess = !TextUtils.isEmpty(KwaiAccountManager.getInstance().getAccessToken());
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Opens KwaiLoginView on the top Activity for the listener: -10008 when logged in already,
     * -10000 while another login runs, -10007 without an Activity.
     */
    public void login(OnLoginResultListener listener) {
        // Checked in this order, so when the user is already logged in that error wins over a
        // login that is running.
        if (loginSuccess) {
            listener.onFail(KwaiErrorCode.KWAI_ERROR_ALREADY_LOGINED);
            return;
        }
        // Any stored listener, one from cloudLogin included, blocks a new login.
        if (!loginListeners.isEmpty()) {
            listener.onFail(KwaiErrorCode.KWAI_ERROR_ACTION_EXECUTED);
            return;
        }
        final long requestId = nextRequestId.getAndIncrement();
        loginListeners.put(requestId, listener);
        // Marks this as an ordinary login and clears a live flag left by an earlier liveAuth
        // fallback.
        LoginTypeChooser.setLiveLogin(false);
        // The view work is posted to the UI thread, so login returns before the view opens and a
        // missing Activity is reported later through the stored id.
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity == null) {
                    notifyLoginFailed(requestId, KwaiErrorCode.KWAI_ERROR_NOT_ATTACH_ACTIVITY);
                    return;
                }
                Bundle bundle = new Bundle();
                // The request id goes into the view's bundle under "listenerId"; only that id can
                // later find this listener.
                bundle.putLong("listenerId", requestId);
                FrameViewContainer.getCurrent().addFrame(activity, new KwaiLoginView(activity, bundle));
            }
        });
    }

    public void cloudLogin(OnLoginResultListener listener) {
        // Unlike login, this starts a CloudAuthLoginRequest at once whatever the login state, and
        // the id is handed to the request so its answer can find this listener.
        long requestId = nextRequestId.getAndIncrement();
        loginListeners.put(requestId, listener);
        new CloudAuthLoginRequest(requestId, false).start();
    }

    /**
     * Logs out (when logged in), then opens the login view again.
     */
    public void switchLogin(final OnLoginResultListener listener) {
        // When logged out, a switch is the same as a plain login.
        if (!loginSuccess) {
            login(listener);
            return;
        }
        // The next login starts only after the server confirms the logoff, because login refuses
        // while loginSuccess is still true.
        logoff(new OnLogoffResultListener() {
            @Override
            public void onSuccess() {
                login(listener);
            }

            @Override
            public void onFail(int errorCode) {
                // A failed logoff ends the switch, and the login listener gets the logoff's error
                // code.
                listener.onFail(errorCode);
            }
        });
    }

    /**
     * Logs out at the game server, then clears the session: -10009 when not logged in, -1000
     * when the server cannot be reached or refuses.
     */
    public void logoff(final OnLogoffResultListener listener) {
        if (!loginSuccess) {
            listener.onFail(KwaiErrorCode.KWAI_ERROR_NOT_LOGINED);
            return;
        }
        pendingLogout = new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                // Saving null clears the saved session too, which clearLoginInfo keeps.
                KwaiAccountManager.getInstance().saveLoginInfo(null);
                // The flag is cleared before listener.onSuccess, so a login started from that
                // callback, as switchLogin does, is not refused as already logged in.
                loginSuccess = false;
                listener.onSuccess();
                // Status listeners hear the logout after the caller's own listener.
                notifyLoginStatus(ILoginStatusChangeListener.STATUS_LOGOUT);
            }

            @Override
            public void onLogoutFailed() {
                // A server refusal and a transport failure are reported with the same code here.
                listener.onFail(KwaiErrorCode.CODE_HTTP_ERROR_NETWORK);
            }
        };
        KwaiAccountManager account = KwaiAccountManager.getInstance();
        // The token and game id are read while the session still exists; they are cleared only in
        // the success callback.
        new LogoutRequest(0, account.getAccessToken(), account.getGameId(), pendingLogout).requestLogout();
    }

    /**
     * 直播授权: through the video app (LiveOauthRequest), or the H5 page in live mode when no app
     * can authorise; the code goes to the live plug-in.
     */
    public void liveAuth() {
        liveAuthCallback = new OauthCallback() {
            @Override
            public void onSuccess(String authCode) {
                PluginManager.getPlugin(IGameLive.class).onAuthSuccess(authCode);
            }

            @Override
            public void onFail(int errorCode) {
                Logger.debug(TAG, "live auth through the app failed: " + errorCode);
                // Only the OAuth error code falls back to the H5 page; every other code is only
                // logged.
                if (errorCode == KwaiErrorCode.KWAI_ERROR_OAUTH_ERROR) {
                    // Set before the H5 request starts, so isLiveLogin reports true while that
                    // page runs.
                    LoginTypeChooser.setLiveLogin(true);
                    new H5LoginRequest(0, H5LoginType.TYPE, "", "live").start();
                }
            }
        };
        new LiveOauthRequest(liveAuthCallback, "live").launchAuthorization();
    }

    /**
     * The scopes the game asked for, comma separated; "user_info" when it asked for none.
     */
    public String getScope() {
        // An empty scope list joins to "" and falls back to user_info; for the scopes a and b the
        // result is "a,b".
        String scopes = TextUtils.join(",", AppContextHolder.getLoginScopes());
        return TextUtils.isEmpty(scopes) ? "user_info" : scopes;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public void addLoginStatusListener(ILoginStatusChangeListener listener) {
        // Null and duplicates are ignored, so a listener hears each status change once.
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeLoginStatusListener(ILoginStatusChangeListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * Saves the session and fetches the user center's config, then tells the login's listener and
     * every status listener.
     */
    public void onLoginSuccess(long requestId, LoginResponse response) {
        Logger.debug(TAG, "onLoginSuccess requestId: " + requestId);
        // The session is saved and the flag set before any listener runs, so listeners already see
        // the logged-in state.
        KwaiAccountManager.getInstance().saveLoginInfo(response);
        loginSuccess = true;
        // The config fetch starts on every success, whether or not the id matches a listener.
        UserCenterCache.getInstance().fetchUserCenter();
        // remove makes the listener one-shot: a second result for the same id finds nothing.
        OnLoginResultListener listener = loginListeners.remove(requestId);
        if (listener != null) {
            listener.onSuccess();
        }
        // Status listeners are told even when no login listener matched the id.
        notifyLoginStatus(ILoginStatusChangeListener.STATUS_LOGIN);
    }

    public void notifyLoginFailed(long requestId, int errorCode) {
        Logger.debug(TAG, "notifyLoginFailed requestId: " + requestId + " code: " + errorCode);
        // An id that is unknown or already answered finds nothing and is only logged.
        OnLoginResultListener listener = loginListeners.remove(requestId);
        if (listener != null) {
            listener.onFail(errorCode);
        }
    }

    private void notifyLoginStatus(int status) {
        // The CopyOnWriteArrayList lets a listener add or remove listeners during this loop
        // without a ConcurrentModificationException; such changes apply from the next
        // notification.
        for (ILoginStatusChangeListener listener : statusListeners) {
            listener.onLoginStatusChange(status);
        }
    }
}
