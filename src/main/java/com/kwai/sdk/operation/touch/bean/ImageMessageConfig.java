/*
 * Gson-mapped config of a TYPE_IMAGE_MESSAGE pop-up, read from TouchPopup's config text; absent
 * keys leave id at 0 and the strings null, and toString lists every field.
 */
package com.kwai.sdk.operation.touch.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Config of an image-with-message pop-up: the image, a title and a message.
 */
public class ImageMessageConfig {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("message")
    private String message;
    @SerializedName("url")
    private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ImageMessageConfig{id=" + id + ", title='" + title + "', message='" + message + "', url='" + url + "'}";
    }
}
