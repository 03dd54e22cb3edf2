/*
 * Registered through @ModuleProvider as the FaceService implementation. Each call builds a fresh
 * FaceRecognitionManager and forwards its arguments unchanged, so Yoda setup is attempted in that
 * constructor before any request.
 */
package com.kwai.sdk.face;

import android.app.Activity;

import com.kwai.sdk.FaceRecognitionCallback;
import com.kwai.sdk.FaceRecognitionListener;
import com.kwai.sdk.init.annotation.ModuleProvider;

import io.reactivex.annotations.NonNull;

@ModuleProvider(interfaceClass = FaceService.class)
public class FaceServiceImpl implements FaceService {
    @Override
    public void startFaceRecognition(@NonNull Activity activity, FaceRecognitionCallback callback) {
        FaceRecognitionManager.getInstance().startFaceRecognition(activity, callback);
    }

    @Override
    public void startRecognitionWithListener(Activity activity, String url, FaceRecognitionListener listener) {
        FaceRecognitionManager.getInstance().startRecognitionWithListener(activity, url, listener);
    }
}
