/*
 * Result of an account bind: a bound flag and channel on success, an error code on failure.
 */
package com.kwai.sdk;

/**
 * 绑定账号结果回调
 */
public interface OnAccountBindListener {
    void onBindSuccess(boolean bound, String channel);

    void onBindFailure(int errorCode);
}
