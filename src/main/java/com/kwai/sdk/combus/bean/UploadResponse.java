/*
 * Upload answer that carries the stored file's address. isSuccessful is the same check as
 * isSuccess: result equal to 1.
 */
package com.kwai.sdk.combus.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /game/log/upload: the address the file was stored at.
 */
public class UploadResponse extends KwaiCommomResponse {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }
}
