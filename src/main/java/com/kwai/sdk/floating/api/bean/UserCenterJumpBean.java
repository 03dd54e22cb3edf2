/*
 * Carries the tab key and optional url of the user center tab to open. It is built from JSON
 * through Gson or passed between components as a Parcelable. Both fields travel as nullable
 * strings in a fixed order, and CREATOR rebuilds the object through the Parcel constructor.
 */
package com.kwai.sdk.floating.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Which user center tab to open at start, passed in the "key_jump" extra. A tab key of "native"
 * opens account management; any other key opens the "half_h5" tab with that key, at url when it
 * is not empty.
 */
public class UserCenterJumpBean implements Parcelable {

    @SerializedName("tab_key")
    private String tabKey;

    @SerializedName("url")
    private String url;

    public UserCenterJumpBean() {
    }

    public UserCenterJumpBean(String tabKey, String url) {
        this.tabKey = tabKey;
        this.url = url;
    }

    protected UserCenterJumpBean(Parcel in) {
        // Reads must follow writeToParcel's order, tabKey then url; changing the order on only one
        // side swaps the two values.
        tabKey = in.readString();
        url = in.readString();
    }

    public String getTabKey() {
        return tabKey;
    }

    public void setTabKey(String tabKey) {
        this.tabKey = tabKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a bean with no url comes back from the parcel with url
        // still null.
        dest.writeString(tabKey);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<UserCenterJumpBean> CREATOR = new Creator<UserCenterJumpBean>() {
        @Override
        public UserCenterJumpBean createFromParcel(Parcel in) {
            return new UserCenterJumpBean(in);
        }

        @Override
        public UserCenterJumpBean[] newArray(int size) {
            return new UserCenterJumpBean[size];
        }
    };

    @Override
    public String toString() {
        return "UserCenterJumpBean{tabKey='" + tabKey + "', url='" + url + "'}";
    }
}
