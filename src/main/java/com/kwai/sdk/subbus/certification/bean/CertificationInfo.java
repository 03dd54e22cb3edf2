/*
 * Gson maps the certification block of the login answer onto this class by the SerializedName
 * keys, and CertificationManager reads title, message and show type from it to fill the
 * certification view. Keys absent from the JSON leave Java defaults: false, null and 0.
 */
package com.kwai.sdk.subbus.certification.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 登录结果中的实名认证信息: whether the user must be certified and what the certification view
 * shows (its title, message and show type).
 */
public class CertificationInfo {

    @SerializedName("needCertification")
    private boolean needCertification;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("showType")
    private int showType;

    /**
     * False when the server omits the flag.
     */
    public boolean isNeedCertification() {
        return needCertification;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 0 when the key is absent, and handed to the view as it is.
     */
    public int getShowType() {
        return showType;
    }

    @Override
    public String toString() {
        return "CertificationInfo{" +
                "needCertification=" + needCertification +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", showType=" + showType +
                '}';
    }
}
