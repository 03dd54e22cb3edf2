/*
 * Runs one login attempt. start hands the request id to the subclass's performLogin. The subclass
 * wraps its work in showLoading and hideLoading, which both run on the UI thread and share
 * loadingView. At the end, the subclass reports to the weakly held LoginListener, and on failure
 * also to LoginManager under the same id.
 */
package com.kwai.sdk.subbus.account.login.oauth;

import android.app.Activity;

import com.kwai.sdk.combus.ActivityTracker;
import com.kwai.sdk.combus.util.AppUtils;
import com.kwai.sdk.combus.view.LoadingView;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.listeners.LoginListener;

import java.lang.ref.WeakReference;

/**
 * One login attempt for the login listener registered at LoginManager under requestId.
 */
public abstract class BaseLoginRequest {
    protected final long requestId;
    /**
     * Left null by the one-argument constructor. Being weak, it does not keep the listener
     * reachable, so a collected listener makes notifyLoginFinished do nothing.
     */
    protected WeakReference<LoginListener> listenerRef;
    private LoadingView loadingView;

    public BaseLoginRequest(long requestId) {
        this.requestId = requestId;
    }

    public BaseLoginRequest(long requestId, LoginListener listener) {
        this(requestId);
        this.listenerRef = new WeakReference<>(listener);
    }

    public void start() {
        performLogin(requestId);
    }

    protected abstract void performLogin(long requestId);

    protected void notifyLoginFinished(boolean showLoginAgain) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onLoginFinished(showLoginAgain);
        }
    }

    /**
     * Offers the page again first, then reports the error code to LoginManager under this
     * request's id.
     */
    protected void fail(int errorCode) {
        notifyLoginFinished(true);
        LoginManager.getInstance().notifyLoginFailed(requestId, errorCode);
    }

    /**
     * Posts to the UI thread. With no top activity nothing is shown, and the null check stops a
     * second call from stacking another overlay.
     */
    protected final void showLoading() {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = ActivityTracker.getInstance().getTopActivity();
                if (topActivity != null && loadingView == null) {
                    loadingView = LoadingView.show(topActivity, false);
                }
            }
        });
    }

    /**
     * Also runs on the UI thread, so it is queued after an earlier showLoading. Clearing the field
     * lets a later showLoading create a new overlay.
     */
    protected final void hideLoading() {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.removeSelf();
                    loadingView = null;
                }
            }
        });
    }
}
