/*
 * Gson-mapped account status answer: a status code, the banned flag and anti-addiction info, on
 * top of the common result fields. Fields missing from the JSON keep Java's defaults: status 0,
 * banned false, addictionInfo null.
 */
package com.kwai.sdk.combus.bean;

import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.subbus.antiaddiction.AddictionInfo;

/**
 * Answer of /game/user-status for one account type: the account's status code, whether it is
 * banned and its anti-addiction state.
 */
public class UserStatusBean extends KwaiCommomResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("banned")
    private boolean banned;

    @SerializedName("addictionInfo")
    private AddictionInfo addictionInfo;

    public int getStatus() {
        return status;
    }

    public boolean isBanned() {
        return banned;
    }

    public AddictionInfo getAddictionInfo() {
        return addictionInfo;
    }
}
