/*
 * Parsed by Gson from the game server's login answer: the token fields come from the GameToken
 * parent, and result and error_msg are read beside them.
 */
package com.kwai.sdk.subbus.account.login.bean;

import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.subbus.account.login.GameToken;

/**
 * The game server's answer to a login: the GameToken fields plus the result code (1 is success).
 */
public class LoginResponse extends GameToken {
    @SerializedName("result")
    private int result;
    @SerializedName("error_msg")
    private String errorMsg;

    public LoginResponse() {
        // The nulls and falses passed up to GameToken only hold until Gson fills the fields that
        // the JSON carries.
        super(null, null, null, false, false, false, false);
    }

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "LoginResponse{result=" + result + ", errorMsg='" + errorMsg + "', " + super.toString() + "}";
    }
}
