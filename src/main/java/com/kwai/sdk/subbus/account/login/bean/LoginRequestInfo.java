/*
 * Holds the authorisation code for the login request body; Gson writes the final field under the
 * key "code", and a null code is kept as given.
 */
package com.kwai.sdk.subbus.account.login.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the login request: the authorisation code given by the app, the H5 page or the cloud
 * device.
 */
public class LoginRequestInfo {
    @SerializedName("code")
    private final String code;

    public LoginRequestInfo(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
