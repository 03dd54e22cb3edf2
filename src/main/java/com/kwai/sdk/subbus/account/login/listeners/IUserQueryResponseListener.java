/*
 * Receives UserQueryRequest's outcome: either the parsed user, or a failure code that is the
 * server's result or a network error code.
 */
package com.kwai.sdk.subbus.account.login.listeners;

import com.kwai.sdk.subbus.account.login.bean.ResponseUser;

/**
 * The server's answer to a user query.
 */
public interface IUserQueryResponseListener {
    void onSuccess(ResponseUser responseUser);

    void onFail(int code);
}
