// Stand-in for the face-recognition middleware's result listener, known to this tree only by its
// obfuscated name a_2 (the maker's middleware, not served by any Maven registry). a(type, token) is the
// validated result; onFailed logs, and subclasses call super before their own handling.
package com.kwai.middleware.facerecognition;

import android.util.Log;

public abstract class a_2 {
    private static final String TAG = "FaceRecognition";

    public abstract void a(String type, String token);

    public void onFailed(int errorCode, String errorMessage) {
        Log.w(TAG, "recognition failed: " + errorCode + " " + errorMessage);
    }
}
