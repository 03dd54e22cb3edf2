/*
 * Gson-mapped start reply. An empty url makes errorCode the failure code.
 */
package com.kwai.sdk.face;

import com.google.gson.annotations.SerializedName;

public class FaceStartResponse {
    @SerializedName("url")
    public String mUrl;
    @SerializedName("errorCode")
    public int mErrorCode;
}
