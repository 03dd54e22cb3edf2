/*
 * Friend list outcome: the Users on success, an error code on failure.
 */
package com.kwai.sdk;

import com.kwai.sdk.subbus.account.login.bean.User;

import java.util.List;

/**
 * 好友关系查询回调
 */
public interface UserFriendsRequestListener {
    void onSuccess(List<User> friends);

    void onFail(int errorCode);
}
