package com.kwai.sdk.combus.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /game/user-status for one account type: the account's status code and whether it is
 * banned.
 */
public class UserStatusBean extends KwaiCommomResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("banned")
    private boolean banned;

    public int getStatus() {
        return status;
    }

    public boolean isBanned() {
        return banned;
    }
}
