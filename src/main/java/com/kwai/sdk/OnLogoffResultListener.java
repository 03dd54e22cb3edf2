/*
 * Logoff outcome: success carries nothing, failure only an error code.
 */
package com.kwai.sdk;

/**
 * 注销结果回调
 */
public interface OnLogoffResultListener {
    void onSuccess();

    void onFail(int errorCode);
}
