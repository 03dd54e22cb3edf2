/*
 * Reports a logout's outcome as one of two callbacks, with no error code or message.
 */
package com.kwai.sdk.subbus.account.login.listeners;

public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutFailed();
}
