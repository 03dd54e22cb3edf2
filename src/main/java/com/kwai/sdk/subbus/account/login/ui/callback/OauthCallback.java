/*
 * Carries the result of asking the video app for authorisation: exactly one of the two methods
 * gets either the auth code or an error code.
 */
package com.kwai.sdk.subbus.account.login.ui.callback;

/**
 * The answer of an authorisation through the video app: the auth code, or an error code.
 */
public interface OauthCallback {
    void onSuccess(String authCode);

    void onFail(int errorCode);
}
