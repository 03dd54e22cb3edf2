/*
 * Builds the extras for a plain login authorization request launched by
 * OauthRequest.launchAuthorization, with a fixed state value and response type "code".
 */
package com.kwai.sdk.subbus.account.login.oauth;

import android.os.Bundle;

import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.subbus.account.login.LoginManager;
import com.kwai.sdk.subbus.account.login.ui.callback.OauthCallback;

public class LoginOauthRequest extends OauthRequest {
    public LoginOauthRequest(OauthCallback callback, String scope) {
        super(callback, scope);
    }

    @Override
    protected Bundle buildRequestBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("kwai_command", "kwai.login");
        bundle.putString("kwai_request_app_id", AppContextHolder.getAppId());
        bundle.putString("kwai_request_calling_package", AppContextHolder.getContext().getPackageName());

        // The scope sent to the app comes from LoginManager when the bundle is built, not from the
        // scope passed to the constructor. That constructor scope is used only for statistics in
        // OauthRequest.
        String scope = LoginManager.getInstance().getScope();
        bundle.putString("kwai_request_scope", scope);

        bundle.putString("kwai_state", "1234");
        bundle.putString("kwai_request_type", "code");
        Logger.info("GameLoginOauthRequest", "bundle:" + bundle.toString());
        return bundle;
    }
}
