/*
 * Gson-mapped reply of the token check, where only pass decides success.
 */
package com.kwai.sdk.face;

import com.google.gson.annotations.SerializedName;

public class FaceCheckResponse {
    @SerializedName("pass")
    public boolean mPass;
    @SerializedName("errorCode")
    public int mErrorCode;

}
