/*
 * Contract for the screen recording plug-in: startRecord begins a recording at a video quality and
 * reports through IStartRecordListener. pauseRecord and resumeRecord act on the running recording,
 * and one of the two stop calls ends it and hands the outcome to IStopRecordListener. EMPTY
 * accepts every call without recording anything.
 */
package com.kwai.sdk.subbus.gamelive;

import android.app.Activity;

import com.kwai.sdk.combus.log.Logger;

/**
 * Screen recording plug-in.
 */
public interface ISysRecord {
    void startRecord(Activity activity, int videoQuality, IStartRecordListener startRecordListener);

    /** Stops recording and shares the video. */
    void stopAndShare(IStopRecordListener stopRecordListener);

    /** Stops recording and saves the video. */
    void stopAndSave(IStopRecordListener stopRecordListener);

    void pauseRecord();

    void resumeRecord();

    boolean isRecording();

    /**
     * Every call here only logs; isRecording answers false.
     */
    ISysRecord EMPTY = new ISysRecord() {
        @Override
        public void startRecord(Activity activity, int videoQuality, IStartRecordListener startRecordListener) {
            // No listener is called here, so a caller waiting for onStartSuccess or onStartFailed
            // is never answered.
            Logger.log("ISysRecord", "startRecord() empty impl");
        }

        @Override
        public void stopAndShare(IStopRecordListener stopRecordListener) {
            // The stop listener is likewise never called.
            Logger.log("ISysRecord", "stopAndShare() empty impl");
        }

        @Override
        public void stopAndSave(IStopRecordListener stopRecordListener) {
            // Same as stopAndShare: the listener is dropped.
            Logger.log("ISysRecord", "stopAndSave() empty impl");
        }

        @Override
        public void pauseRecord() {
            Logger.log("ISysRecord", "pauseRecord() empty impl");
        }

        @Override
        public void resumeRecord() {
            Logger.log("ISysRecord", "resumeRecord() empty impl");
        }

        @Override
        public boolean isRecording() {
            Logger.log("ISysRecord", "isRecording() empty impl");
            return false;
        }
    };
}
