/*
 * Result listener for a face recognition whose type and token arrive unverified on success.
 */
package com.kwai.sdk;

/**
 * Listener form of face recognition: the recognition's type and token are handed over unchecked, the
 * caller checks the token itself.
 */
public interface FaceRecognitionListener {

    void onValidated(String type, String token);

    void onFailed(int errorCode, String errorMessage);
}
