/*
 * Receives the outcome of ISysRecord.stopAndShare or stopAndSave.
 */
package com.kwai.sdk.subbus.gamelive;

/**
 * Told how stopping a screen recording ended: the video file on success.
 */
public interface IStopRecordListener {
    void onStopSuccess(String videoPath);

    void onStopFailed(int errorCode, String errorMsg);
}
