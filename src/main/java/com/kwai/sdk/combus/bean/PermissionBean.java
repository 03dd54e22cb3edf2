/*
 * Gson-mapped entry of the server's permission list: the permission name plus a title and a
 * description to show the user. With no setters or constructor, the fields are filled only by
 * deserialization.
 */
package com.kwai.sdk.combus.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One Android permission the game server lets the SDK explain and ask for.
 */
public class PermissionBean {

    /**
     * e.g. "android.permission.READ_PHONE_STATE"
     */
    @SerializedName("permission")
    private String permission;

    @SerializedName("title")
    private String title;

    @SerializedName("desc")
    private String desc;

    public String getPermission() {
        return permission;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "PermissionBean{permission='" + permission + "', title='" + title + "', desc='" + desc + "'}";
    }
}
