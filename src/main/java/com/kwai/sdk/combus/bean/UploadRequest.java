/*
 * Request body that Gson writes as "url" and "file_size": where the uploaded file ended up and its
 * size, both fixed at construction.
 */
package com.kwai.sdk.combus.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of /game/log/finish: tells the server which uploaded file a log upload ended with.
 */
public class UploadRequest {

    @SerializedName("url")
    private String url;

    @SerializedName("file_size")
    private long fileSize;

    public UploadRequest(String url, long fileSize) {
        this.url = url;
        this.fileSize = fileSize;
    }

    public String getUrl() {
        return url;
    }

    public long getFileSize() {
        return fileSize;
    }
}
