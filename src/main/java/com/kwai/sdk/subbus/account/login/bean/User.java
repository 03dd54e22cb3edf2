/*
 * A settable user model with the same JSON keys as ResponseUser. Gson fills it straight from the
 * server, as with each entry of the friends list in FriendsRequest. Its setters let SDK code build
 * or change one by hand, and UserCenterView.refreshUserInfo shows one. Absent keys leave booleans
 * false, age 0 and strings null.
 */
package com.kwai.sdk.subbus.account.login.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The user as the SDK hands it to the game; the friends list comes from the server in this form,
 * with the keys of ResponseUser.
 */
public class User {
    @SerializedName("is_anonymous")
    private boolean anonymous;
    @SerializedName("is_certificated")
    private boolean certificated;
    @SerializedName("is_adult")
    private boolean adult;
    @SerializedName("union_id")
    private String unionID;
    @SerializedName("age")
    private int age;
    @SerializedName("game_user_id")
    private String gameUserId;
    @SerializedName("user_name")
    private String user_name;
    @SerializedName("user_head")
    private String user_head;
    @SerializedName("user_gender")
    private String user_gender;
    @SerializedName("user_bighead")
    private String user_bighead;
    @SerializedName("ks_openid")
    private String ks_openid;

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isCertificated() {
        return certificated;
    }

    public void setCertificated(boolean certificated) {
        this.certificated = certificated;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public String getUnionID() {
        return unionID;
    }

    public void setUnionID(String unionID) {
        this.unionID = unionID;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_head() {
        return user_head;
    }

    public void setUser_head(String user_head) {
        this.user_head = user_head;
    }

    public String getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(String user_gender) {
        this.user_gender = user_gender;
    }

    public String getUser_bighead() {
        return user_bighead;
    }

    public void setUser_bighead(String user_bighead) {
        this.user_bighead = user_bighead;
    }

    public String getKs_openid() {
        return ks_openid;
    }

    public void setKs_openid(String ks_openid) {
        this.ks_openid = ks_openid;
    }

    @Override
    public String toString() {
        // Values are joined without quotes, so null fields print as null; this text is only for
        // logs and is never parsed back.
        return "User{" +
                "anonymous=" + anonymous +
                ", certificated=" + certificated +
                ", adult=" + adult +
                ", unionID=" + unionID +
                ", age=" + age +
                ", gameUserId=" + gameUserId +
                ", user_name=" + user_name +
                ", user_head=" + user_head +
                ", user_gender=" + user_gender +
                ", user_bighead=" + user_bighead +
                ", ks_openid=" + ks_openid +
                '}';
    }
}
