/*
 * Login type 1, done in two steps. startLogin asks the video app for an auth code and gets the
 * answer back through OauthCallback. onSuccess then sends that code to the game server with an
 * OauthLoginRequest, passing this object as its LoginListener. That request's onLoginFinished then
 * either shows the login page again or closes it.
 */
package com.kwai.sdk.subbus.account.login.type;

import android.view.View;

import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.listeners.LoginListener;
import com.kwai.sdk.subbus.account.login.oauth.LoginOauthRequest;
import com.kwai.sdk.subbus.account.login.oauth.OauthLoginRequest;
import com.kwai.sdk.subbus.account.login.ui.callback.OauthCallback;
import com.kwai.sdk.subbus.account.login.view.KwaiLoginView;

/**
 * Login through the video app: its button asks the video app for an auth code
 * (LoginOauthRequest), and the code logs in at the game server (OauthLoginRequest). A failure
 * goes to the login's listener and the page stays for another try; a login closes the page.
 */
public class KwaiAppLoginType extends LoginType implements OauthCallback, LoginListener {

    public static final int TYPE = 1;

    public KwaiAppLoginType(KwaiLoginView loginView, long listenerId) {
        super(TYPE, loginView, listenerId);
    }

    @Override
    public View getMainView() {
        return withPolicyLinks(createButton("kwai_sdk_login_by_app", true));
    }

    @Override
    public View getIconView() {
        return createButton("kwai_sdk_login_app_short", false);
    }

    @Override
    public View getItemView() {
        return createButton("kwai_sdk_login_app_short", false);
    }

    @Override
    protected void startLogin() {
        // The authorisation result comes back to this object's onSuccess or onFail.
        new LoginOauthRequest(this, LoginManager.getInstance().getScope()).launchAuthorization();
    }

    @Override
    public void onSuccess(String authCode) {
        // Passing this as the listener is what lets the request call onLoginFinished when it ends.
        new OauthLoginRequest(listenerId, TYPE, authCode, this).start();
    }

    @Override
    public void onFail(int errorCode) {
        // An authorisation failure goes straight to LoginManager under listenerId; the page is
        // neither shown again nor closed here.
        LoginManager.getInstance().notifyLoginFailed(listenerId, errorCode);
    }

    @Override
    public void onLoginFinished(boolean showLoginAgain) {
        // True comes from a failed request (BaseLoginRequest.fail), so the page is offered again;
        // false closes it.
        if (showLoginAgain) {
            loginView.show();
        } else {
            loginView.finish();
        }
    }
}
