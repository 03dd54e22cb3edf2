/*
 * Reports whether a phone verification code was sent; a failure carries both an error code and a
 * message.
 */
package com.kwai.sdk.subbus.account.login.ui.callback;

public interface PhoneCodeCallback {
    void onSendSuccess();

    void onSendFailure(int errorCode, String errorMsg);
}
