/*
 * Base for Gson-mapped server answers: the result code and the error message. Subclasses read the
 * protected fields directly, for example in their toString.
 */
package com.kwai.sdk.combus.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The fields every game-server answer carries: "result" (1 is success) and "error_msg".
 */
public class KwaiCommomResponse {

    @SerializedName("result")
    protected int result;

    @SerializedName("error_msg")
    protected String errorMsg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        // Any other code counts as failure, including the default 0 when the JSON had no "result".
        return result == 1;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{result=" + result + ", errorMsg='" + errorMsg + "'}";
    }
}
