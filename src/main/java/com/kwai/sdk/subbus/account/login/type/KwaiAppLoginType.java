package com.kwai.sdk.subbus.account.login.type;

import android.view.View;
import android.widget.Button;

import com.kwai.sdk.combus.util.ResourceUtil;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.listeners.LoginListener;
import com.kwai.sdk.subbus.account.login.oauth.LoginOauthRequest;
import com.kwai.sdk.subbus.account.login.oauth.OauthLoginRequest;
import com.kwai.sdk.subbus.account.login.ui.callback.OauthCallback;
import com.kwai.sdk.subbus.account.login.view.KwaiLoginView;

/**
 * Login through the video app: its button asks the video app for an auth code
 * (LoginOauthRequest), and the code logs in at the game server (OauthLoginRequest). A failure goes to the login's listener and the
 * page stays for another try; a login closes the page.
 */
public class KwaiAppLoginType extends LoginType implements OauthCallback, LoginListener {

    public static final int TYPE = 1;

    private final KwaiLoginView loginView;
    private final long listenerId;

    public KwaiAppLoginType(KwaiLoginView loginView, long listenerId) {
        super(TYPE);
        this.loginView = loginView;
        this.listenerId = listenerId;
    }

    @Override
    public View getMainView() {
        return withPolicyLinks(loginView, createButton("kwai_sdk_login_by_app"));
    }

    @Override
    public View getIconView() {
        return createButton("kwai_sdk_login_app_short");
    }

    @Override
    public View getItemView() {
        return createButton("kwai_sdk_login_app_short");
    }

    private View createButton(String textName) {
        Button button = new Button(loginView.getActivity());
        button.setText(ResourceUtil.getString(loginView.getActivity(), textName));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LoginOauthRequest(KwaiAppLoginType.this, LoginManager.getInstance().getScope()).launchAuthorization();
            }
        });
        return button;
    }

    @Override
    public void onSuccess(String authCode) {
        new OauthLoginRequest(listenerId, TYPE, authCode, this).start();
    }

    @Override
    public void onFail(int errorCode) {
        LoginManager.getInstance().notifyLoginFailed(listenerId, errorCode);
    }

    @Override
    public void onLoginFinished(boolean showLoginAgain) {
        if (showLoginAgain) {
            loginView.show();
        } else {
            loginView.finish();
        }
    }
}
