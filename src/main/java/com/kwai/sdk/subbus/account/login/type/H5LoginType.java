/*
 * Login type 2. Its main view is a button with the policy links below it, and that button starts
 * an H5LoginRequest. The icon and item views share one short button that only makes this type the
 * main one.
 */
package com.kwai.sdk.subbus.account.login.type;

import android.view.View;

import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.oauth.H5LoginRequest;
import com.kwai.sdk.subbus.account.login.view.KwaiLoginView;

/**
 * 网页授权登录: its button opens the H5 login page (H5LoginRequest) over the login view, which
 * closes with it.
 */
public class H5LoginType extends LoginType {

    public static final int TYPE = 2;

    public H5LoginType(KwaiLoginView loginView, long listenerId) {
        super(TYPE, loginView, listenerId);
    }

    @Override
    public View getMainView() {
        return withPolicyLinks(createButton("kwai_sdk_login_by_h5", true));
    }

    @Override
    public View getIconView() {
        return createButton("kwai_sdk_login_h5_short", false);
    }

    @Override
    public View getItemView() {
        return createButton("kwai_sdk_login_h5_short", false);
    }

    @Override
    protected void startLogin() {
        // Only listenerId ties this request to the caller. Unlike KwaiAppLoginType, no
        // LoginListener is passed here, so this type is never told when the login ends.
        new H5LoginRequest(listenerId, TYPE, "", LoginManager.getInstance().getScope()).start();
    }
}
