/*
 * Gson-mapped config of a TYPE_IMAGE pop-up, read from TouchPopup's config text; a missing id
 * reads as 0 and a missing url as null, because Gson leaves absent fields at their defaults.
 */
package com.kwai.sdk.operation.touch.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Config of an image pop-up: one image for each screen orientation.
 */
public class ImageConfig {
    @SerializedName("id")
    private int id;
    @SerializedName("landscapeUrl")
    private String landscapeUrl;
    @SerializedName("portraitUrl")
    private String portraitUrl;

    public int getId() {
        return id;
    }

    public String getLandscapeUrl() {
        return landscapeUrl;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    @Override
    public String toString() {
        return "ImageConfig{id=" + id + ", landscapeUrl='" + landscapeUrl + "', portraitUrl='" + portraitUrl + "'}";
    }
}
