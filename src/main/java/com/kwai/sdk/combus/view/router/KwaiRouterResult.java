/*
 * Carries a result code (SUCCESS, CANCEL or FAIL), a message and optional data, and Gson turns
 * them into JSON under the names given by @SerializedName.
 */
package com.kwai.sdk.combus.view.router;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * What a routed view answers its requester with, sent as the JSON text of toString().
 */
public class KwaiRouterResult {
    public static final int SUCCESS = 1;
    public static final int CANCEL = 0;
    public static final int FAIL = -1;

    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private String data;

    public KwaiRouterResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public KwaiRouterResult setData(String data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        // Gson leaves out null fields by default, so new KwaiRouterResult(SUCCESS, "ok") gives
        // code 1 and msg "ok" with no data key.
        return new Gson().toJson(this);
    }
}
