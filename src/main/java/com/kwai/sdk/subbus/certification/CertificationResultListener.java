package com.kwai.sdk.subbus.certification;

/**
 * 实名认证结果回调
 */
public interface CertificationResultListener {

    /**
     * 认证成功
     */
    void onSuccess();

    /**
     * 认证失败
     */
    void onFail(int errorCode, String errorMsg);

    /**
     * 用户取消认证
     */
    void onCancel();
}
