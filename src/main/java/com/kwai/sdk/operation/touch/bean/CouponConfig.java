/*
 * Gson-mapped form of TouchPopup's config text for a TYPE_COUPON pop-up; a key missing from that
 * JSON leaves its field null, since Gson only sets keys it finds.
 */
package com.kwai.sdk.operation.touch.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Config of a coupon pop-up: its title and message.
 */
public class CouponConfig {
    @SerializedName("title")
    private String title;
    @SerializedName("message")
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CouponConfig{title='" + title + "', message='" + message + "'}";
    }
}
