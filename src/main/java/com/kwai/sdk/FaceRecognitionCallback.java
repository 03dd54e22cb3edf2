/*
 * Result callback for a face recognition already checked by the game server: success carries no
 * data, failure a code and message.
 */
package com.kwai.sdk;

/**
 * Result of {@link KwaiSdk#startFaceRecognition}: onValidated only after the game server passed the
 * recognition's token; onFailed with the server's, the middleware's or -1 (request error) code.
 */
public interface FaceRecognitionCallback {

    void onValidated();

    void onFailed(int errorCode, String errorMessage);
}
