/*
 * Stand-in for the screen recording plug-in: records while started and not paused, and on stop
 * writes the recording (its quality and recorded time) to a file, saved or handed to the share
 * plug-in.
 */
package com.kwai.sdk.plugins;

import android.app.Activity;
import android.os.SystemClock;

import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.init.annotation.ModuleProvider;
import com.kwai.sdk.subbus.gamelive.IStartRecordListener;
import com.kwai.sdk.subbus.gamelive.IStopRecordListener;
import com.kwai.sdk.subbus.gamelive.ISysRecord;
import com.kwai.sdk.subbus.share.IShare;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@ModuleProvider(interfaceClass = ISysRecord.class)
public class ScreenRecorder implements ISysRecord {

    public static final int ERROR_RECORDING = -1;
    public static final int ERROR_NOT_RECORDING = -2;
    public static final int ERROR_WRITE = -3;

    private Activity activity;
    private int quality;
    private long recordedMs;
    /** Start of the running stretch, or -1 while paused. */
    private long stretchStart = -1;

    @Override
    public synchronized void startRecord(Activity activity, int videoQuality, IStartRecordListener listener) {
        if (this.activity != null) {
            listener.onStartFailed(ERROR_RECORDING, "already recording");
            return;
        }
        this.activity = activity;
        quality = videoQuality;
        recordedMs = 0;
        // This stub captures no screen; it only notes the uptime, so recordedMs counts the time
        // spent unpaused.
        stretchStart = SystemClock.uptimeMillis();
        listener.onStartSuccess();
    }

    @Override
    public void stopAndShare(IStopRecordListener listener) {
        Activity from = activity;
        File file = stop(listener, from == null ? null : from.getCacheDir());
        if (file != null) {
            PluginManager.getPlugin(IShare.class).shareSingleVideo(from, file, "", "record");
            listener.onStopSuccess(file.getPath());
        }
    }

    @Override
    public void stopAndSave(IStopRecordListener listener) {
        Activity from = activity;
        File file = stop(listener, from == null ? null : from.getExternalFilesDir("Movies"));
        if (file != null) {
            listener.onStopSuccess(file.getPath());
        }
    }

    private synchronized File stop(IStopRecordListener listener, File dir) {
        if (activity == null) {
            listener.onStopFailed(ERROR_NOT_RECORDING, "not recording");
            return null;
        }
        pauseRecord();
        activity = null;
        File file = new File(dir, "record_" + System.currentTimeMillis() + ".mp4");
        try (FileWriter out = new FileWriter(file)) {
            // The .mp4 file holds only this line of text in this stub, not encoded video as a
            // screen recorder writes.
            out.write("quality=" + quality + " ms=" + recordedMs);
            return file;
        } catch (IOException e) {
            listener.onStopFailed(ERROR_WRITE, e.getMessage());
            return null;
        }
    }

    @Override
    public synchronized void pauseRecord() {
        if (stretchStart >= 0) {
            recordedMs += SystemClock.uptimeMillis() - stretchStart;
            stretchStart = -1;
        }
    }

    @Override
    public synchronized void resumeRecord() {
        if (activity != null && stretchStart < 0) {
            stretchStart = SystemClock.uptimeMillis();
        }
    }

    @Override
    public synchronized boolean isRecording() {
        return activity != null && stretchStart >= 0;
    }
}
