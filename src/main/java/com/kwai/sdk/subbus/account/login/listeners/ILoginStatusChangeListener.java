/*
 * Splits login status changes into two codes: 0 for logged out and 2 for logged in. The nested
 * abstract class turns those codes into separate login and logout callbacks.
 */
package com.kwai.sdk.subbus.account.login.listeners;

/**
 * 登录状态变化监听: status 0 is logged out, 2 is logged in.
 */
public interface ILoginStatusChangeListener {

    int STATUS_LOGOUT = 0;
    int STATUS_LOGIN = 2;

    void onLoginStatusChange(int status);

    /**
     * Splits the status into its two callbacks.
     */
    abstract class LoginStatusChangeListenerImpl implements ILoginStatusChangeListener {
        @Override
        public void onLoginStatusChange(int status) {
            // Any status other than 2 or 0, such as 1, calls neither callback and is silently
            // dropped.
            if (status == STATUS_LOGIN) {
                onLoginSucceed();
            } else if (status == STATUS_LOGOUT) {
                onLogout();
            }
        }

        public abstract void onLoginSucceed();

        public abstract void onLogout();
    }
}
