package com.kwai.sdk.face;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.kwai.sdk.FaceRecognitionCallback;
import com.kwai.sdk.FaceRecognitionListener;
import com.kwai.sdk.combus.log.Logger;

/**
 * Face verification module. The callback variant fetches its own URL; the listener variant takes a
 * URL from the caller.
 */
public interface FaceService {
    /**
     * 开始人脸识别验证
     *
     * @param activity        activity
     * @param callback        认证回调
     */
    void startFaceRecognition(@NonNull Activity activity, FaceRecognitionCallback callback);

    /**
     * 以监听器回调的方式实现人脸识别
     * @param activity activity
     * @param url url
     * @param listener listener
     */
    void startRecognitionWithListener(@NonNull Activity activity, String url, FaceRecognitionListener listener);

    /**
     * Used when no face module is registered: every call only logs.
     */
    FaceService EMPTY = new FaceService() {
        @Override
        public void startFaceRecognition(@NonNull Activity activity, FaceRecognitionCallback callback) {
            Logger.log("FaceService", "startFaceRecognition() empty impl");
        }

        @Override
        public void startRecognitionWithListener(@NonNull Activity activity, String url, FaceRecognitionListener listener) {
            Logger.log("FaceService", "startRecognitionWithListener() empty impl");
        }
    };

}
