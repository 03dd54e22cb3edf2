/*
 * Gson fills this class from the version check JSON by the SerializedName keys, and Parcelable
 * carries it between Android components in a fixed field order. IUpgrade.download and
 * downloadWithoutCheck take it to know what to fetch.
 */
package com.kwai.sdk.subbus.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The game server's answer to the version check: the newest package of the game and how to get
 * it.
 */
public class VersionUpgradeInfo implements Parcelable {
    @SerializedName("packageName")
    private String packageName;
    /**
     * versionCode is a long, so codes past the int range fit; a missing key leaves it 0.
     */
    @SerializedName("versionCode")
    private long versionCode;
    @SerializedName("versionName")
    private String versionName;
    @SerializedName("downloadUrl")
    private String downloadUrl;
    @SerializedName("apkSize")
    private long apkSize;
    @SerializedName("description")
    private String description;
    /**
     * forceUpdate is false when the key is missing.
     */
    @SerializedName("forceUpdate")
    private boolean forceUpdate;

    /**
     * Leaves every field at its default; the setters or Gson fill them in afterwards.
     */
    public VersionUpgradeInfo() {
    }

    /**
     * The field order here must match writeToParcel exactly: packageName, versionCode,
     * versionName, downloadUrl, apkSize, description, forceUpdate. A mismatch shifts every later
     * read.
     */
    protected VersionUpgradeInfo(Parcel in) {
        packageName = in.readString();
        versionCode = in.readLong();
        versionName = in.readString();
        downloadUrl = in.readString();
        apkSize = in.readLong();
        description = in.readString();
        // The boolean crosses the parcel as a single byte: 1 for true, 0 for false.
        forceUpdate = in.readByte() != 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeLong(versionCode);
        dest.writeString(versionName);
        dest.writeString(downloadUrl);
        dest.writeLong(apkSize);
        dest.writeString(description);
        dest.writeByte((byte) (forceUpdate ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel finds the factory that rebuilds this class through this public static field named
     * CREATOR.
     */
    public static final Creator<VersionUpgradeInfo> CREATOR = new Creator<VersionUpgradeInfo>() {
        @Override
        public VersionUpgradeInfo createFromParcel(Parcel in) {
            return new VersionUpgradeInfo(in);
        }

        @Override
        public VersionUpgradeInfo[] newArray(int size) {
            return new VersionUpgradeInfo[size];
        }
    };

    @Override
    public String toString() {
        // description is left out of this text, although it is parceled and parsed like the other
        // fields.
        return "VersionUpgradeInfo{packageName='" + packageName + '\'' + ", versionCode=" + versionCode
                + ", versionName='" + versionName + '\'' + ", downloadUrl='" + downloadUrl + '\''
                + ", apkSize=" + apkSize + ", forceUpdate=" + forceUpdate + '}';
    }
}
