/*
 * Holds the server's answer to a certification submission, filled by Gson from the result and
 * error_msg keys; a missing result key reads as 0, which counts as a refusal.
 */
package com.kwai.sdk.subbus.certification.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 实名认证提交结果. result 1 is success; any other value is a refusal.
 */
public class CertificationResult {

    @SerializedName("result")
    private int result;

    @SerializedName("error_msg")
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "CertificationResult{" +
                "result=" + result +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
