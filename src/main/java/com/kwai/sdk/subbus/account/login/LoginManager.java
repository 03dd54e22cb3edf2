package com.kwai.sdk.subbus.account.login;

import android.text.TextUtils;

import com.kwai.component.activity.HandleOAuthCallbackActivity;
import com.kwai.sdk.OnLoginResultListener;
import com.kwai.sdk.OnLogoffResultListener;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.subbus.account.KwaiAccountManager;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.subbus.account.login.listeners.ILoginStatusChangeListener;
import com.kwai.sdk.subbus.account.login.listeners.OAuthCallbackHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 登录管理: the login listeners of the running logins (by request id), the login state and the
 * login status listeners.
 */
public class LoginManager {

    private static final String TAG = "LoginManager";

    private static final LoginManager instance = new LoginManager();

    private final Map<Long, OnLoginResultListener> loginListeners = new ConcurrentHashMap<>();

    private final List<ILoginStatusChangeListener> statusListeners = new CopyOnWriteArrayList<>();

    private volatile boolean loginSuccess;

    private LoginManager() {
        // The video app's answer arrives at HandleOAuthCallbackActivity, which hands it on here.
        HandleOAuthCallbackActivity.setOAuthCallback(new OAuthCallbackHandler());
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void login(OnLoginResultListener listener) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void cloudLogin(OnLoginResultListener listener) {
        long requestId = System.nanoTime();
        loginListeners.put(requestId, listener);
        new com.kwai.sdk.subbus.account.login.oauth.CloudAuthLoginRequest(requestId, false).start();
    }

    public void switchLogin(OnLoginResultListener listener) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void logoff(OnLogoffResultListener listener) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void liveAuth() {
        throw new UnsupportedOperationException("issue 6");
    }

    /**
     * The scopes the game asked for, comma separated; "user_info" when it asked for none.
     */
    public String getScope() {
        String scopes = TextUtils.join(",", AppContextHolder.getLoginScopes());
        return TextUtils.isEmpty(scopes) ? "user_info" : scopes;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public void addLoginStatusListener(ILoginStatusChangeListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeLoginStatusListener(ILoginStatusChangeListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * Saves the session, then tells the login's listener and every status listener.
     */
    public void onLoginSuccess(long requestId, LoginResponse response) {
        Logger.debug(TAG, "onLoginSuccess requestId: " + requestId);
        KwaiAccountManager.getInstance().saveLoginInfo(response);
        loginSuccess = true;
        OnLoginResultListener listener = loginListeners.remove(requestId);
        if (listener != null) {
            listener.onSuccess();
        }
        notifyLoginStatus(ILoginStatusChangeListener.STATUS_LOGIN);
    }

    public void notifyLoginFailed(long requestId, int errorCode) {
        Logger.debug(TAG, "notifyLoginFailed requestId: " + requestId + " code: " + errorCode);
        OnLoginResultListener listener = loginListeners.remove(requestId);
        if (listener != null) {
            listener.onFail(errorCode);
        }
    }

    private void notifyLoginStatus(int status) {
        for (ILoginStatusChangeListener listener : statusListeners) {
            listener.onLoginStatusChange(status);
        }
    }
}
