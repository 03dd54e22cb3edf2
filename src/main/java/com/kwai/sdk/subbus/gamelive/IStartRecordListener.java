/*
 * Receives the outcome of ISysRecord.startRecord: success or a failure code.
 */
package com.kwai.sdk.subbus.gamelive;

/**
 * Told whether screen recording started.
 */
public interface IStartRecordListener {
    void onStartSuccess();

    void onStartFailed(int errorCode, String errorMsg);
}
