/*
 * Lets a login request tell the code that started it whether to offer the login page again (true)
 * or close it (false).
 */
package com.kwai.sdk.subbus.account.login.listeners;

/**
 * Told by a login request when its work is over, so that the login type that started it can
 * close its page (showLoginAgain false) or offer it again (true).
 */
public interface LoginListener {
    void onLoginFinished(boolean showLoginAgain);
}
