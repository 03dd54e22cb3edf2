/*
 * Login outcome: success carries nothing, failure only an error code.
 */
package com.kwai.sdk;

/**
 * 登录结果回调
 */
public interface OnLoginResultListener {
    void onSuccess();

    void onFail(int errorCode);
}
