/*
 * Receives a share's outcome: success, failure with a code and message, or cancel.
 */
package com.kwai.sdk.subbus.share;

/**
 * Told how a share through the video app ended.
 */
public interface IShareCallback {
    void onShareSuccess();

    void onShareFailed(int errorCode, String errorMsg);

    void onShareCancel();
}
