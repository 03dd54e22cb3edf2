/*
 * Gson-mapped global options of the game: three boolean switches and a permission list on top of
 * the common result fields. getDefaultPro builds a successful placeholder, with result 1, every
 * switch at Java's default false and an empty list, so callers can treat it like a real answer.
 * getPermissions fills in an empty list when the JSON had no "permissions" field.
 */
package com.kwai.sdk.combus.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's global options from /game/options. getDefaultPro gives the values used while no
 * options have been synced: every switch off, no permissions.
 */
public class GlobalOptionBean extends KwaiCommomResponse {

    @SerializedName("coupon_switch")
    private boolean couponSwitch;

    @SerializedName("identifier_collection")
    private boolean identifierCollection;

    @SerializedName("transfer_permission")
    private boolean transferPermission;

    @SerializedName("permissions")
    private List<PermissionBean> permissions;

    public static GlobalOptionBean getDefaultPro() {
        GlobalOptionBean bean = new GlobalOptionBean();
        // result is set to 1 so that isSuccess is true for the default; left at 0 it would read as
        // a failed answer.
        bean.result = 1;
        bean.permissions = new ArrayList<>();
        return bean;
    }

    public boolean isCouponSwitch() {
        return couponSwitch;
    }

    public boolean isIdentifierCollection() {
        return identifierCollection;
    }

    public boolean isTransferPermission() {
        return transferPermission;
    }

    /**
     * Never null.
     */
    public List<PermissionBean> getPermissions() {
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        return permissions;
    }

    @Override
    public String toString() {
        return "GlobalOptionBean{result=" + result + ", errorMsg='" + errorMsg + "', couponSwitch="
                + couponSwitch + ", identifierCollection=" + identifierCollection
                + ", transferPermission=" + transferPermission + ", permissions=" + permissions + '}';
    }
}
