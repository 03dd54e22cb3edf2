/*
 * Holds the four identifiers of an ad activation report. Gson serialises them under the snake_case
 * keys in the annotations, and they are fixed at construction and only read afterwards.
 */
package com.kwai.sdk.combus.report;

import com.google.gson.annotations.SerializedName;

/**
 * 广告激活上报请求体（GameApi.reportAd）
 */
public class AdActiveRequest {

    @SerializedName("app_id")
    private String appId;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("oaid")
    private String oaid;
    /**
     * Sent under the JSON key "gid".
     */
    @SerializedName("gid")
    private String globalId;

    public AdActiveRequest(String appId, String deviceId, String oaid, String globalId) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.oaid = oaid;
        this.globalId = globalId;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOaid() {
        return oaid;
    }

    public String getGlobalId() {
        return globalId;
    }
}
