/*
 * Gson bean for one entry of TouchPopupResponse's popups list; its setters also let it be built in
 * code. config stays raw text here, so parsing it into the class that matches type is left to
 * whoever reads the pop-up.
 */
package com.kwai.sdk.operation.touch.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One operation pop-up as the server sends it. config is a JSON text whose form depends on type
 * (CouponConfig, CouponListConfig, ImageConfig, ImageMessageConfig); url and jumpType say where
 * the pop-up's button leads, message is the text for that jump.
 */
public class TouchPopup {
    /**
     * Values of the type field; a type outside 1 to 4 matches none of them, and a missing type
     * reads as 0.
     */
    public static final int TYPE_COUPON = 1;
    public static final int TYPE_COUPON_LIST = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_IMAGE_MESSAGE = 4;
    /**
     * jumpType: the url opens in the app that handles it (a browser); any other jumpType opens it
     * in the SDK's web page.
     */
    public static final int JUMP_TYPE_OUTSIDE = 2;

    @SerializedName("id")
    private int id;
    @SerializedName("type")
    private int type;
    @SerializedName("config")
    private String config;
    @SerializedName("message")
    private String message;
    @SerializedName("url")
    private String url;
    /**
     * A missing jumpType reads as 0, which is not JUMP_TYPE_OUTSIDE, so under the rule above it
     * falls to the SDK's web page.
     */
    @SerializedName("jumpType")
    private int jumpType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    /**
     * Prints every field, with config as its raw text.
     */
    @Override
    public String toString() {
        return "TouchPopup{id=" + id + ", type=" + type + ", config='" + config + "', message='" + message
                + "', url='" + url + "', jumpType=" + jumpType + "}";
    }
}
