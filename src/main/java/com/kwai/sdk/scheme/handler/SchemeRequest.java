/*
 * Captures the intent's data uri once in the constructor, while getData reads the intent on every
 * call; toString shows only the uri.
 */
package com.kwai.sdk.scheme.handler;

import android.content.Intent;
import android.net.Uri;

/**
 * An intent handed to a SchemeHandler: its data uri and its extras.
 */
public class SchemeRequest {
    private final Uri uri;
    private final Intent intent;

    /**
     * The intent must not be null, because getData is called on it at once.
     */
    public SchemeRequest(Intent intent) {
        this.intent = intent;
        this.uri = intent.getData();
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The intent's data uri as text; null when the intent has none.
     */
    public String getData() {
        return intent.getDataString();
    }

    @Override
    public String toString() {
        return "SchemeRequest{uri=" + uri + "}";
    }
}
