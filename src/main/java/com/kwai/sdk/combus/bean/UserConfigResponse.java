/*
 * Gson-mapped user config answer that adds a user_center object to the common fields.
 * UserCenterCache keeps getUserCenter only when the answer succeeded and the object is not null.
 */
package com.kwai.sdk.combus.bean;

import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.subbus.account.center.bean.UserCenterBean;

/**
 * Answer of /game/user/config: the user center's config for the logged-in user.
 */
public class UserConfigResponse extends KwaiCommomResponse {

    @SerializedName("user_center")
    private UserCenterBean userCenter;

    public UserCenterBean getUserCenter() {
        return userCenter;
    }

    @Override
    public String toString() {
        return "UserConfigResponse{result=" + result + ", errorMsg='" + errorMsg + "', userCenter="
                + userCenter + '}';
    }
}
