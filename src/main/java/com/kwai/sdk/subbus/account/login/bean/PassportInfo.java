/*
 * Parsed by Gson from the passport answer; besides the common response fields it reads only
 * "user_id".
 */
package com.kwai.sdk.subbus.account.login.bean;

import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.combus.bean.KwaiCommomResponse;

/**
 * The passport of the logged-in user: the id of the video-app account behind the game account.
 */
public class PassportInfo extends KwaiCommomResponse {
    /**
     * Stays null when the answer has no "user_id"; the setter lets code fill it in outside Gson.
     */
    @SerializedName("user_id")
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "PassportInfo{userId='" + userId + "'}";
    }
}
